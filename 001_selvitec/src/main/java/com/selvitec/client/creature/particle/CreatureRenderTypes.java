package com.selvitec.client.creature.particle;

import java.util.HashMap;
import java.util.Map;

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
            PARTICLE_SHEET_TRANSLUCENT_NO_DEPTH = RenderTypes.translucentParticle(TextureAtlas.LOCATION_PARTICLES);
        }
    }

    /** A full-bright, additive type for a glowing texture. */
    public static RenderType additiveGlow(Identifier texture) {
        return GLOWS.computeIfAbsent(texture, RenderTypes::eyes);
    }
}
