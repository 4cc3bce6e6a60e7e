// Stand-in for Minecraft's BannerRenderer: draws a banner's cloth: the base, then each pattern layer in its colour.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class BannerRenderer {
    private BannerRenderer() {
    }

    /** Submits the model once for the base cloth, once in the base colour, and once per pattern layer. */
    public static <S> void submitPatterns(AtlasManager atlases, PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                                          Model<S> model, S state, boolean foil, DyeColor baseColor, BannerPatternLayers patterns) {
        TextureAtlasSprite base = atlases.get(Sheets.BANNER_BASE);
        collector.submitModel(model, state, pose, RenderTypes.entitySolid(Sheets.BANNER_SHEET), light, overlay, -1, base, 0);
        collector.submitModel(model, state, pose, RenderTypes.entityCutout(Sheets.BANNER_SHEET), light, overlay,
                baseColor.getTextureDiffuseColor(), base, 0);
        for (BannerPatternLayers.Layer layer : patterns.layers()) {
            collector.submitModel(model, state, pose, RenderTypes.entityCutout(Sheets.BANNER_SHEET), light, overlay,
                    layer.color().getTextureDiffuseColor(), atlases.get(Sheets.getBannerSprite(layer.pattern())), 0);
        }
    }
}
