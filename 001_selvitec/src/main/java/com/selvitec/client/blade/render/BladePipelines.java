package com.selvitec.client.blade.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * The render types the blade is drawn with, per texture: blended paint, full-bright luminous
 * parts and the enchantment glint. Cached until a resource reload forgets them.
 */
public final class BladePipelines {
    private BladePipelines() {}

    private static final Map<Identifier, RenderType> BLEND = new HashMap<>();
    private static final Map<Identifier, RenderType> LUMINOUS = new HashMap<>();
    private static RenderType glint;
    private static boolean ready;

    /** Builds the shared types; the per-texture ones are made on first use. */
    public static void init() {
        glint = RenderTypes.entityGlint();
        ready = true;
    }

    /** Drops every cached type, so the next draw builds them against the reloaded resources. */
    public static void forget() {
        BLEND.clear();
        LUMINOUS.clear();
        glint = null;
        ready = false;
    }

    /** Whether blades can be drawn: the types were built, or can be built again now. */
    public static boolean usable() {
        if (!ready) init();
        return ready;
    }

    public static boolean glintUsable() {
        return usable() && glint != null;
    }

    public static RenderType glint() {
        usable();
        return glint;
    }

    public static RenderType luminous(Identifier texture) {
        return LUMINOUS.computeIfAbsent(texture, RenderTypes::eyes);
    }

    public static RenderType blend(Identifier texture) {
        return BLEND.computeIfAbsent(texture, RenderTypes::entityTranslucent);
    }
}
