package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.mojang.blaze3d.api.pipeline.DepthStencilState;
import com.mojang.blaze3d.api.pipeline.PrimitiveTopology;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The scene's own render pipelines, on the game's own shaders: items that fade, additive glows and
 * flat highlights drawn over the blocks they mark.
 */
public final class CinematicPipelines {
    private static final RenderPipeline.Snippet QUADS = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION).withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withPrimitiveTopology(PrimitiveTopology.QUADS).buildSnippet();

    /** Items drawn with their alpha scaled: the entity shader, blended, not writing depth. */
    public static final RenderPipeline FADING_ITEM = RenderPipelines.registerOptional(RenderPipeline.builder(QUADS)
            .withLocation(Cinematic.id("pipeline/fading_item"))
            .withVertexShader(core("entity")).withFragmentShader(core("entity"))
            .withVertexBinding(0, DefaultVertexFormat.NEW_ENTITY)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .build());

    /** Textured light added onto the scene, seen from both sides. */
    public static final RenderPipeline GLOW = RenderPipelines.registerOptional(RenderPipeline.builder(QUADS)
            .withLocation(Cinematic.id("pipeline/glow"))
            .withVertexShader(core("position_tex_color")).withFragmentShader(core("position_tex_color"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR).withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .build());

    /** Flat translucent colour, for cells and zones under the cursor. */
    public static final RenderPipeline HIGHLIGHT = RenderPipelines.registerOptional(RenderPipeline.builder(QUADS)
            .withLocation(Cinematic.id("pipeline/highlight"))
            .withVertexShader(core("position_color")).withFragmentShader(core("position_color"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR).withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .build());

    private CinematicPipelines() {}

    private static Identifier core(String shader) {
        return Identifier.withDefaultNamespace("core/" + shader);
    }

    /** Loads the pipelines, and hands them to Iris when it is installed. */
    public static void initialize() {
        Cinematic.LOGGER.info("[Cinematic] Pipelines {}, {}, {}", FADING_ITEM.getLocation(), GLOW.getLocation(),
                HIGHLIGHT.getLocation());
        if (FabricLoader.getInstance().isModLoaded("iris")) IrisCompatibility.initialize();
    }
}
