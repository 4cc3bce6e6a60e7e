// Stand-in for Minecraft's ScreenEffectRenderer: the first-person overlays drawn over the view (fire, in-wall, underwater).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class ScreenEffectRenderer {
    private ScreenEffectRenderer() {
    }

    /** The burning overlay: two fire quads at the sides of the view, in the sprite's texture. */
    public static void submitFire(PoseStack poseStack, SubmitNodeCollector collector, TextureAtlasSprite sprite) {
        for (int side = 0; side < 2; side++) {
            float x = side * 2 - 1;
            collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(sprite.name()), (pose, buffer) -> {
                buffer.addVertex(pose, x - 0.5F, -0.5F, -0.5F).setColor(1.0F, 1.0F, 1.0F, 0.9F).setUv(sprite.getU0(), sprite.getV1());
                buffer.addVertex(pose, x + 0.5F, -0.5F, -0.5F).setColor(1.0F, 1.0F, 1.0F, 0.9F).setUv(sprite.getU1(), sprite.getV1());
                buffer.addVertex(pose, x + 0.5F, 0.5F, -0.5F).setColor(1.0F, 1.0F, 1.0F, 0.9F).setUv(sprite.getU1(), sprite.getV0());
                buffer.addVertex(pose, x - 0.5F, 0.5F, -0.5F).setColor(1.0F, 1.0F, 1.0F, 0.9F).setUv(sprite.getU0(), sprite.getV0());
            });
        }
    }
}
