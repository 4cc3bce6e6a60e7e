package com.selvitec.client.item;

import com.selvitec.SelvitecMaxMod;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.mojang.blaze3d.api.pipeline.DepthStencilState;
import com.mojang.blaze3d.api.pipeline.PrimitiveTopology;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Pipelines and render types for the remote's screen and glow. All of them are registered as optional and are checked
 * for a compiled pipeline before use (see {@link #screenUsable()} and {@link #glowUsable()}).
 */
public final class RemotePipelines {
    /** Quads in POSITION_TEX_COLOR, no culling, without shaders or fragment outputs. */
    private static final RenderPipeline.Snippet QUAD_SNIPPET = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION).withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withCull(false).withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS).buildSnippet();

    /** The glow shaders, shared by the plain pipeline and its OIT set. */
    private static final RenderPipeline.Snippet GLOW_SNIPPET = RenderPipeline.builder(QUAD_SNIPPET)
            .withVertexShader(SelvitecMaxMod.id("core/armillary_glow")).withFragmentShader(SelvitecMaxMod.id("core/armillary_glow")).buildSnippet();

    /** Opaque color onto the main target, standard depth test. */
    public static final RenderPipeline SCREEN_PIPELINE =
            RenderPipelines.registerOptional(RenderPipeline.builder(QUAD_SNIPPET)
            .withLocation(SelvitecMaxMod.id("pipeline/remote_screen"))
            .withVertexShader(SelvitecMaxMod.id("core/remote_screen")).withFragmentShader(SelvitecMaxMod.id("core/remote_screen"))
            .withColorTargetState(ColorTargetState.DEFAULT).withDepthStencilState(DepthStencilState.DEFAULT).build());

    /** Additive (lightning) blending, depth test without depth writes. */
    public static final RenderPipeline GLOW_PIPELINE =
            RenderPipelines.registerOptional(RenderPipeline.builder(GLOW_SNIPPET)
            .withLocation(SelvitecMaxMod.id("pipeline/remote_glow"))
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .build());

    /** The glow shaders as an OIT set, with OIT_ADDITIVE defined. */
    public static final OitPipelineSet GLOW_OIT = optional(OitPipelineSet
            .builder("selvitec_remote_glow", RenderPipeline.builder(GLOW_SNIPPET)
                    .withShaderDefine("OIT_ADDITIVE"))
            .build());

    /**
     * The screen render type; draw with it only when screenUsable() is true.
     */
    public static final RenderType SCREEN = RenderType.create("selvitec_remote_screen",
            RenderSetup.builder(SCREEN_PIPELINE)
                    .createRenderSetup());

    /**
     * Draws with GLOW_PIPELINE or with the GLOW_OIT set, so glowUsable() checks all four pipelines
     * before it is used.
     */
    public static final RenderType GLOW = RenderType.create("selvitec_remote_glow",
            RenderSetup.builder(GLOW_PIPELINE)
                    .setOitPipelines(GLOW_OIT)
                    .createRenderSetup());

    /**
     * Boxed so that null can mean "not checked yet", apart from a cached false.
     */
    private static Boolean screenUsable, glowUsable;

    private RemotePipelines() {}

    /** Registers every pipeline of the OIT set as optional. */
    private static OitPipelineSet optional(final OitPipelineSet set) {
        // The set's three pipelines are registered one by one so that glowUsable() can look each
        // of them up like the plain pipelines.
        RenderPipelines.registerOptional(set.depthBoundsPipeline());
        RenderPipelines.registerOptional(set.transmittancePipeline());
        RenderPipelines.registerOptional(set.accumulatePipeline());
        return set;
    }

    /** Logs the registered pipelines. */
    static void init() {
        SelvitecMaxMod.LOGGER.info("SELVITEC REMOTE pipelines registered: {}, {} (+ 3 OIT)", SCREEN_PIPELINE.getLocation(), GLOW_PIPELINE.getLocation());
    }

    /** Drops the cached compile checks so they are made again, e.g. after resources are reloaded. */
    static void forget() {
        // The next screenUsable() or glowUsable() call repeats the check and logs any failure
        // again.
        screenUsable = null;
        glowUsable = null;
    }

    /** Whether the screen pipeline compiled; checked once and cached until {@link #forget()}. */
    static boolean screenUsable() {
        // A false result is cached too, so a failed pipeline is logged once per reload rather than
        // every frame.
        if (screenUsable == null) screenUsable = compiled("screen", SCREEN_PIPELINE);
        return screenUsable;
    }

    /** The glow spans the whole OIT set: usable only if every one of its pipelines compiled. */
    static boolean glowUsable() {
        // The plain pipeline is checked first. The check stops at the first unavailable pipeline,
        // so only that one is logged.
        if (glowUsable == null) glowUsable = compiled("glow",
                GLOW_PIPELINE, GLOW_OIT.depthBoundsPipeline(), GLOW_OIT.transmittancePipeline(), GLOW_OIT.accumulatePipeline());
        return glowUsable;
    }

    /**
     * Returns false at the first unavailable pipeline and does not look at the rest. With no
     * pipelines given it returns true.
     */
    private static boolean compiled(final String part, final RenderPipeline... pipelines) {
        for (final RenderPipeline pipeline : pipelines) {
            // The default reason. If the lookup throws, the exception text replaces it.
            String why = "shader missing or failed to compile: look for 'Couldn't compile pipeline (" + pipeline.getLocation() + ")' above";
            boolean ok = false;
            try {
                // getCompiledPipelineNullable may throw: an unusable shader must not crash the frame it is drawn in.
                ok = RenderSystem.getCompiledPipelineNullable(pipeline) != null;
            } catch (final RuntimeException e) {
                // ok stays false, so this pipeline is reported with the exception as the reason.
                why = e.toString();
            }
            if (ok) continue;
            SelvitecMaxMod.LOGGER.error("SELVITEC REMOTE {} is not drawn until resources are reloaded: pipeline '{}' is unavailable ({})",
                    part, pipeline.getLocation(), why);
            return false;
        }
        return true;
    }
}
