// Stand-in for Minecraft's RenderTypes: the game's render types by texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    /** An entity model's type: the entity pipeline with the texture on Sampler0, lit and overlaid. */
    private static RenderType entity(String name, Identifier texture) {
        return RenderType.create(name, RenderSetup.builder(net.minecraft.client.renderer.RenderPipelines.ENTITY_TRANSLUCENT)
                .withTexture("Sampler0", texture).useLightmap().useOverlay().createRenderSetup());
    }

    public static RenderType entityCutout(Identifier texture) {
        return entity("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return entity("entity_translucent", texture);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return entity("entity_cutout_cull", texture);
    }

    public static RenderType textPolygonOffset(Identifier texture) {
        return new RenderType("text_polygon_offset", texture);
    }

    public static RenderType entitySolid(Identifier texture) {
        return entity("entity_solid", texture);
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

    /** The enchantment glint over entity models. */
    public static RenderType entityGlint() {
        return new RenderType("entity_glint", null);
    }

    /** Full-bright eyes (spider, enderman). */
    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return new RenderType("armor_cutout_no_cull", texture);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    public static RenderType translucentParticle(Identifier texture) {
        return new RenderType("translucent_particle", texture);
    }

    /** Translucent entity type; the flag says whether it draws an outline (ignored: nothing is drawn). */
    public static RenderType entityTranslucent(Identifier texture, boolean affectsOutline) {
        return entityTranslucent(texture);
    }

    /** Block models that move (pistons, falling blocks), with clear pixels cut out; the block atlas. */
    public static RenderType cutoutMovingBlock() {
        return new RenderType("cutout_moving_block", Identifier.withDefaultNamespace("textures/atlas/blocks.png"));
    }

    /** Block models that move, drawn translucent; the block atlas. */
    public static RenderType translucentMovingBlock() {
        return new RenderType("translucent_moving_block", Identifier.withDefaultNamespace("textures/atlas/blocks.png"));
    }
}
