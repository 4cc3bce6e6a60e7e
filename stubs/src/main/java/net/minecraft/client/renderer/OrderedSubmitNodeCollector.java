// Stand-in for Minecraft's OrderedSubmitNodeCollector: takes what a renderer submits for a frame, in one draw order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface OrderedSubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType type, SubmitNodeCollector.CustomGeometryRenderer renderer);

    /** A whole model posed for state; the counting storage counts it, other collectors ignore it. */
    default <S> void submitModel(net.minecraft.client.model.Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                 int light, int overlay, int color, net.minecraft.client.renderer.texture.UvMapping uvMapping, int outlineColor) {
    }

    /** One model part. */
    default void submitModelPart(net.minecraft.client.model.geom.ModelPart part, PoseStack poseStack, RenderType renderType,
                                 int light, int overlay, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite) {
    }

    /** A block drawn with its own model, as a block entity or an entity shows one. */
    default void submitBlock(PoseStack poseStack, net.minecraft.world.level.block.state.BlockState state, int light, int overlay, int outlineColor) {
    }
}
