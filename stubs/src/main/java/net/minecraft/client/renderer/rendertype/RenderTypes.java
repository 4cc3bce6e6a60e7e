// Stand-in for Minecraft's RenderTypes: the game's render types by texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return new RenderType("entity_cutout_cull", texture);
    }

    public static RenderType textPolygonOffset(Identifier texture) {
        return new RenderType("text_polygon_offset", texture);
    }

    public static RenderType entitySolid(Identifier texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType text(Identifier texture) {
        return new RenderType("text", texture);
    }

    /** Additive colour without a texture, as lightning and glows use. */
    public static RenderType lightning() {
        return new RenderType("lightning", null);
    }

    public static RenderType lines() {
        return new RenderType("lines", null);
    }
}
