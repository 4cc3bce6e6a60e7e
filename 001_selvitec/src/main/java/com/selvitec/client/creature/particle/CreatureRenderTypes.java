package com.selvitec.client.creature.particle;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.mojang.blaze3d.api.pipeline.DepthStencilState;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import com.selvitec.SelvitecMaxMod;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/**
 * The render types the creatures' own particles and effects are drawn with: the particle atlas,
 * blended and drawn over everything, and additive glows per texture.
 */
public final class CreatureRenderTypes {
    private CreatureRenderTypes() {}

    /** Translucent particle-atlas quads that are not hidden by what stands in front of them. */
    public static RenderType PARTICLE_SHEET_TRANSLUCENT_NO_DEPTH;

    private static final Map<Identifier, RenderType> GLOWS = new HashMap<>();

    /** Builds the shared types; safe to call more than once. */
    public static void init() {
        if (PARTICLE_SHEET_TRANSLUCENT_NO_DEPTH == null) {
            // The game's translucent particle pipeline, but with a depth test that always passes and
            // no depth write.
            RenderPipeline pipeline = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
                    .withLocation(SelvitecMaxMod.id("pipeline/particle_translucent_no_depth"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false)).build());
            PARTICLE_SHEET_TRANSLUCENT_NO_DEPTH = RenderType.create("selvitec_particle_translucent_no_depth",
                    RenderSetup.builder(pipeline).withTexture("Sampler0", TextureAtlas.LOCATION_PARTICLES)
                            .useLightmap().createRenderSetup());
        }
    }

    /** A full-bright, additive type for a glowing texture. */
    public static RenderType additiveGlow(Identifier texture) {
        return GLOWS.computeIfAbsent(texture, RenderTypes::eyes);
    }
}
