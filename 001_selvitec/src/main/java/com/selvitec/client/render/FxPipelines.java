package com.selvitec.client.render;

import com.selvitec.SelvitecMaxMod;
import com.mojang.blaze3d.api.GpuFormat;
import com.mojang.blaze3d.api.pipeline.BindGroupLayout;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.api.pipeline.UniformType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;

/**
 * All the SELVITEC post-processing pipelines, registered at client init. Each pipeline is cached by
 * key, so calling {@link #init()} more than once registers nothing twice. Every pass shares one
 * {@link BindGroupLayout}: the frame block, the pass block, and every sampler a pass can reference.
 */
public final class FxPipelines {

    /** The per-frame block every pass shares. */
    public static final String FRAME_BLOCK = "FxFrame";
    /** The per-pass tuning block ({@link Uniforms}). */
    public static final String PASS_BLOCK = "FxPass";

    /** The frame being filtered, its depth, and a third input. */
    public static final String DIFFUSE = "DiffuseSampler";
    public static final String DEPTH = "DepthSampler";
    public static final String AUX = "AuxSampler";

    /** Every frame-derived sampler a screen-space pass can reference. */
    public static final List<String> FRAME_SAMPLERS = List.of(
            DIFFUSE, DEPTH, AUX,
            "SceneSampler", "SceneLowSampler", "ExposureSampler", "HoldSampler");

    /** Every texture sampler a pass can reference. */
    public static final List<String> TEXTURE_SAMPLERS = List.of(
            "EarthDay", "EarthAux", "MoonColor", "MilkyWay", "MilkyTop", "Planets",
            "Rings", "Jupiter", "Nebula", "MeshColor", "MeshDist", "GoldColor", "Fire");

    /** Format of the screen-space passes. */
    public static final GpuFormat LDR = GpuFormat.RGBA8_UNORM;
    /** Format of the bloom chain. */
    public static final GpuFormat HDR = GpuFormat.RGBA16_FLOAT;

    /** Fragment shaders registered for {@link #LDR}: the composite and the screen-space effects. */
    static final List<String> LDR_PASSES = List.of(
            "composite", "star_beam", "star_gun", "star_rays", "star_space",
            "gungnir_world", "gungnir_space", "gungnir_mech",
            "stars_world", "stars_space",
            "tesseract_world", "tesseract_sky", "tesseract_space",
            "rifle_bolt", "rifle_charge", "rifle_nova", "rifle_strike",
            "grav_world", "grav_space", "grav_gold", "void_sky",
            "gravitia_space/dim_scene", "gravitia_space/dim_light",
            "gravitia_space/gravitia_space_world", "gravitia_space/composite");

    /** Fragment shaders registered for {@link #HDR}. */
    static final List<String> HDR_PASSES = List.of("bloom_down", "bloom_up",
            "gravitia_space/bloom_down");

    /**
     * Passes registered only once their {@code <name>.fsh} is found under {@code shaders/fx/};
     * until then they are named in the registration log as waiting.
     */
    static final List<String> PENDING_PASSES = List.of();

    /**
     * Built once, when the class loads. It declares both blocks and every sampler in both lists,
     * so any pass fits it whether or not it reads them all.
     */
    private static final BindGroupLayout LAYOUT = layout();
    /** Keyed by name, with {@code _hdr} appended for the HDR format. */
    private static final Map<String, RenderPipeline> PIPELINES = new HashMap<>();
    /**
     * Cached apart from PIPELINES because it uses a different layout and has no name key.
     */
    private static RenderPipeline blit;

    private FxPipelines() {}

    private static BindGroupLayout layout() {
        BindGroupLayout.Builder builder = BindGroupLayout.builder()
                .withUniform(FRAME_BLOCK, UniformType.UNIFORM_BUFFER)
                .withUniform(PASS_BLOCK, UniformType.UNIFORM_BUFFER);
        for (String sampler : FRAME_SAMPLERS) builder.withUniform(sampler, UniformType.COMBINED_IMAGE_SAMPLER);
        for (String sampler : TEXTURE_SAMPLERS) builder.withUniform(sampler, UniformType.COMBINED_IMAGE_SAMPLER);
        return builder.build();
    }

    /** Register everything. Safe to call more than once. */
    public static void init() {
        // A name in both lists gets two pipelines, one per format, since the HDR key carries the
        // _hdr suffix.
        for (String name : LDR_PASSES) pass(name, LDR);
        for (String name : HDR_PASSES) pass(name, HDR);
        // Pending passes are registered only when their shader file is present.
        List<String> waiting = new ArrayList<>();
        for (String name : PENDING_PASSES) {
            // This looks on the classpath, not in the resource manager, and only when init runs. A
            // file added later or through a resource pack leaves the pass waiting.
            if (FxPipelines.class.getResource("/assets/selvitec/shaders/" + "fx/" + name + ".fsh") != null) {
                pass(name, LDR);
            } else {
                waiting.add(name);
            }
        }
        blit();
        // Sorted, because HashMap iteration order would make the log differ from run to run.
        SelvitecMaxMod.LOGGER.info("SELVITEC FX pipelines registered: {} (+ blit); waiting for a shader file: {}",
                PIPELINES.keySet().stream().sorted().toList(), waiting);
    }

    /** Which target an effect's output belongs in, by which list it was written for. */
    static GpuFormat formatOf(String name) {
        // Any name not in HDR_PASSES, unknown names included, falls back to LDR.
        return HDR_PASSES.contains(name) ? HDR : LDR;
    }

    /**
     * A screen-space pass at a given format: the screen quad vertex stage and the named fragment,
     * with the shared bind group layout.
     */
    static RenderPipeline pass(String name, GpuFormat format) {
        // The suffix keeps one fragment usable at both formats: "bloom_down" at HDR is keyed and
        // located as "bloom_down_hdr", but it still loads fragment "fx/bloom_down".
        String key = format == HDR ? name + "_hdr" : name;
        RenderPipeline pipeline = PIPELINES.get(key);
        if (pipeline == null) {
            pipeline = RenderPipelines.registerOptional(RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
                    .withLocation(SelvitecMaxMod.id("pipeline/fx/" + key))
                    .withVertexShader("core/screenquad")
                    .withFragmentShader(SelvitecMaxMod.id("fx/" + name))
                    .withBindGroupLayout(LAYOUT)
                    .withColorTargetState(new ColorTargetState(Optional.empty(), format, 15))
                    .build());
            // Cached on first request, so a call for a name outside the lists registers it then,
            // and repeat calls return the same pipeline.
            PIPELINES.put(key, pipeline);
        }
        return pipeline;
    }

    /** The final copy to screen, always in {@link #LDR}. */
    static RenderPipeline blit() {
        // Created on first call; later calls return the same pipeline.
        if (blit == null) {
            // Uses the IN_SAMPLER layout that blit_screen expects, not the shared pass layout.
            blit = RenderPipelines.registerOptional(RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
                    .withLocation(SelvitecMaxMod.id("pipeline/fx/blit"))
                    .withVertexShader("core/screenquad")
                    .withFragmentShader("core/blit_screen")
                    .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
                    .withColorTargetState(new ColorTargetState(Optional.empty(), LDR, 15))
                    .build());
        }
        return blit;
    }
}
