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
}
