// Stand-in for Minecraft's Sheets: the render types and sprite ids of the game's texture sheets.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

import java.util.function.Function;

public final class Sheets {
    public static final Function<Identifier, SpriteId> BLOCKS_MAPPER = texture -> new SpriteId(TextureAtlas.LOCATION_BLOCKS, texture);

    private static final RenderType TRANSLUCENT_ITEM_SHEET = RenderType.create("item_entity_translucent_cull",
            RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT)
                    .withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS)
                    .useLightmap()
                    .useOverlay()
                    .createRenderSetup());

    private Sheets() {
    }

    public static RenderType translucentItemSheet() {
        return TRANSLUCENT_ITEM_SHEET;
    }

    /** The banner pattern atlas, and the plain cloth every banner is drawn on first. */
    public static final Identifier BANNER_SHEET = Identifier.withDefaultNamespace("textures/atlas/banner_patterns.png");
    public static final SpriteId BANNER_BASE = new SpriteId(BANNER_SHEET, Identifier.withDefaultNamespace("entity/banner/base"));

    /** The sprite of a banner pattern, from its asset id. */
    public static SpriteId getBannerSprite(net.minecraft.core.Holder<net.minecraft.world.level.block.entity.BannerPattern> pattern) {
        Identifier asset = pattern.value().assetId();
        return new SpriteId(BANNER_SHEET, Identifier.fromNamespaceAndPath(asset.getNamespace(), "entity/banner/" + asset.getPath()));
    }
}
