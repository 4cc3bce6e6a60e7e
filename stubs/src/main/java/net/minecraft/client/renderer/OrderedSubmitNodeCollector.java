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

    /**
     * From here on, each default drops what is submitted. In the game these methods have no
     * bodies, so every collector must handle them itself; here a collector that leaves them out
     * silently draws and counts nothing for shadows, text, blocks, items and the rest.
     */
    default void submitShadow(PoseStack poseStack, float shadowRadius,
                              java.util.List<net.minecraft.client.renderer.entity.state.EntityRenderState.ShadowPiece> pieces) {
    }

    default void submitNameTag(PoseStack poseStack, net.minecraft.world.phys.Vec3 offset, int offsetForText,
                               net.minecraft.network.chat.Component text, boolean seeThrough, int packedLight,
                               net.minecraft.client.renderer.state.level.CameraRenderState camera) {
    }

    default void submitText(PoseStack poseStack, float x, float y, net.minecraft.util.FormattedCharSequence text,
                            boolean dropShadow, net.minecraft.client.gui.Font.DisplayMode displayMode, int packedLight,
                            int color, int backgroundColor, int outlineColor) {
    }

    default void submitTextBackground(PoseStack poseStack, float x0, float y0, float x1, float y1, int color,
                                      net.minecraft.client.gui.Font.DisplayMode displayMode, int packedLight) {
    }

    default void submitFlame(PoseStack poseStack, net.minecraft.client.renderer.entity.state.EntityRenderState state,
                             org.joml.Quaternionf rotation) {
    }

    default void submitLeash(PoseStack poseStack,
                             net.minecraft.client.renderer.entity.state.EntityRenderState.LeashState leashState) {
    }

    default <S> void submitCrumblingOverlay(net.minecraft.client.model.Model<? super S> model, S state, PoseStack poseStack,
                                            RenderType renderType, int light, int overlay, int color,
                                            net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
    }

    default void submitMovingBlock(PoseStack poseStack, net.minecraft.client.renderer.block.MovingBlockRenderState state,
                                   int lightCoords) {
    }

    default void submitBlockModel(PoseStack poseStack, RenderType renderType,
                                  java.util.List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts,
                                  int[] tints, int lightCoords, int overlayCoords, int outlineColor) {
    }

    default void submitBreakingBlockModel(PoseStack poseStack,
                                          java.util.List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts,
                                          int progress, boolean localBlock) {
    }

    default void submitShapeOutline(PoseStack poseStack, net.minecraft.world.phys.shapes.VoxelShape shape, RenderType renderType,
                                    int color, float lineWidth, boolean onlyVisibleFaces) {
    }

    default void submitItem(PoseStack poseStack, net.minecraft.world.item.ItemDisplayContext displayContext, int light, int overlay,
                            int outlineColor, int[] tintLayers, net.minecraft.client.resources.model.geometry.ItemQuads quads,
                            net.minecraft.client.renderer.item.ItemStackRenderState.FoilType foilType) {
    }
}
