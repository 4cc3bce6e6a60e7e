/*
 * Draws an item's render state by giving it a collector that turns its item quads straight into
 * vertices in the caller's buffers, while every other kind of submission goes on to the buffers'
 * own collector. draw points the shared collector at the buffers and then lets the render state
 * submit into it. submitItem walks the quads, and emit writes each quad's four corners with tint,
 * UV, overlay, light and a face normal. The collector and the scratch normal are static and shared
 * by every call, so one draw has to finish before the next begins.
 */
package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.UvMapping;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.ItemQuads;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws item models by writing their baked quads straight into the given buffers.
 */
final class ItemModels {
    /**
     * Scratch normal reused by emit for every quad so no vector is allocated per quad; it holds
     * only the most recent quad's normal.
     */
    private static final Vector3f NORMAL = new Vector3f();

    /** Draws the stack's model with seed 0. */
    static void drawStatic(ItemStack stack, int light, int overlay,
                           PoseStack poseStack, MultiBufferSource buffers) {
        draw(ItemPlacer.model(stack, 0), poseStack, buffers, light, overlay);
    }

    static void draw(ItemStackRenderState state, PoseStack poseStack, MultiBufferSource buffers,
                     int light, int overlay) {
        // begin has to run before submit, because every forwarding method and submitItem read the
        // buffers and target that begin sets; without it, a submission would go to the previous
        // call's buffers, or to null on the first call.
        TAP.begin(buffers);
        state.submit(poseStack, TAP, light, overlay, 0);
    }

    private static final Tap TAP = new Tap();

    /**
     * A collector that emits submitted item quads directly and forwards every other submission to the
     * buffer source's own collector.
     */
    private static final class Tap implements SubmitNodeCollector {
        /**
         * Both fields are replaced on each begin call; target is the collector the buffer source
         * hands out, which receives every submission this class does not draw itself.
         */
        private MultiBufferSource buffers;
        private SubmitNodeCollector target;

        void begin(MultiBufferSource buffers) {
            this.buffers = buffers;
            this.target = buffers.collector();
        }

        @Override
        public OrderedSubmitNodeCollector order(int orderOffset) {
            return target.order(orderOffset);
        }

        @Override
        public void submitShadow(PoseStack poseStack, float shadowRadius, List<EntityRenderState.ShadowPiece> pieces) {
            target.submitShadow(poseStack, shadowRadius, pieces);
        }

        /**
         * Item submissions are never forwarded: each quad is written at once with the given light
         * and overlay, and the display context, outline color and foil type are not read, so no
         * outline or glint comes from this path.
         */
        public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int light, int overlay,
                               int outlineColor, int[] tintLayers, ItemQuads quads,
                               ItemStackRenderState.FoilType foilType) {
            // Every quad the item model holds is emitted in order; an empty list writes nothing.
            for (BakedQuad quad : quads.all()) {
                emit(quad, poseStack, buffers, tintLayers, light, overlay);
            }
        }

        @Override
        public void submitNameTag(PoseStack poseStack, Vec3 offset, int offsetForText, Component text,
                                  boolean seeThrough, int packedLight, CameraRenderState camera) {
            target.submitNameTag(poseStack, offset, offsetForText, text, seeThrough, packedLight, camera);
        }

        @Override
        public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text,
                               boolean dropShadow, Font.DisplayMode displayMode, int packedLight,
                               int color, int backgroundColor, int outlineColor) {
            target.submitText(poseStack, x, y, text, dropShadow, displayMode, packedLight, color, backgroundColor, outlineColor);
        }

        @Override
        public void submitTextBackground(PoseStack poseStack, float x0, float y0, float x1, float y1,
                                         int color, Font.DisplayMode displayMode, int packedLight) {
            target.submitTextBackground(poseStack, x0, y0, x1, y1, color, displayMode, packedLight);
        }

        @Override
        public void submitFlame(PoseStack poseStack, EntityRenderState entityRenderState, Quaternionf rotation) {
            target.submitFlame(poseStack, entityRenderState, rotation);
        }

        @Override
        public void submitLeash(PoseStack poseStack, EntityRenderState.LeashState leashState) {
            target.submitLeash(poseStack, leashState);
        }

        @Override
        public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                    int packedLight, int packedOverlay, int color, UvMapping uvMapping, int outlineColor) {
            target.submitModel(model, state, poseStack, renderType, packedLight, packedOverlay, color, uvMapping, outlineColor);
        }

        @Override
        public <S> void submitCrumblingOverlay(Model<? super S> model, S state, PoseStack poseStack,
                                               RenderType renderType, int packedLight, int packedOverlay,
                                               int color, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
            target.submitCrumblingOverlay(model, state, poseStack, renderType, packedLight, packedOverlay, color, crumblingOverlay);
        }

        @Override
        public void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState movingBlockRenderState, int lightCoords) {
            target.submitMovingBlock(poseStack, movingBlockRenderState, lightCoords);
        }

        @Override
        public void submitBlockModel(PoseStack poseStack, RenderType renderType,
                                     List<BlockStateModelPart> blockModelParts, int[] tints,
                                     int lightCoords, int overlayCoords, int outlineColor) {
            target.submitBlockModel(poseStack, renderType, blockModelParts, tints, lightCoords, overlayCoords, outlineColor);
        }

        @Override
        public void submitBreakingBlockModel(PoseStack poseStack, List<BlockStateModelPart> blockModelParts,
                                             int progress, boolean localBlock) {
            target.submitBreakingBlockModel(poseStack, blockModelParts, progress, localBlock);
        }

        @Override
        public void submitShapeOutline(PoseStack poseStack, VoxelShape voxelShape, RenderType renderType,
                                       int color, float lineWidth, boolean onlyVisibleFaces) {
            target.submitShapeOutline(poseStack, voxelShape, renderType, color, lineWidth, onlyVisibleFaces);
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer customGeometryRenderer) {
            target.submitCustomGeometry(poseStack, renderType, customGeometryRenderer);
        }

        @Override
        public void submitQuadParticleGroup(QuadParticleRenderState quadParticleRenderState) {
            target.submitQuadParticleGroup(quadParticleRenderState);
        }

        @Override
        public void submitGizmoPrimitives(DrawableGizmoPrimitives.Group gizmoPrimitives, CameraRenderState cameraRenderState, boolean primary) {
            target.submitGizmoPrimitives(gizmoPrimitives, cameraRenderState, primary);
        }
    }

    /** Emits one baked quad using its face direction for the normal and its material tint. */
    private static void emit(BakedQuad quad, PoseStack poseStack, MultiBufferSource buffers,
                             int[] tintLayers, int light, int overlay) {
        // The tint index chooses an entry of tintLayers only when the material is tinted, the
        // array exists and the index falls inside it; otherwise the quad is drawn opaque white,
        // which keeps the texture's own colors. For example, a tinted quad with index 1 and a
        // tintLayers array of length 1 fails the bounds check and gets 0xFFFFFFFF.
        int tint = quad.materialInfo().tintIndex();
        int argb = quad.materialInfo().isTinted() && tintLayers != null && tint >= 0 && tint < tintLayers.length
                ? tintLayers[tint] : 0xFFFFFFFF;
        // Each quad looks up the buffer for its own material's render type, so the quads of a
        // single item can end up in different buffers.
        VertexConsumer consumer = buffers.getBuffer(quad.materialInfo().itemRenderType());
        Direction direction = quad.direction();
        // A face direction gives a unit axis normal, such as (0, 0, -1) for a north face. A quad
        // without a direction falls back to straight up, so its lighting matches an upward face.
        if (direction != null) {
            NORMAL.set(direction.getStepX(), direction.getStepY(), direction.getStepZ());
        } else {
            NORMAL.set(0, 1, 0);
        }
        // Rotates the normal in place by the current pose, so it points the same way as the
        // vertices, which addVertex places through the same pose.
        poseStack.last().transformNormal(NORMAL, NORMAL);
        // A baked quad always has four corners, each with its own position and UV but sharing this
        // color and normal.
        for (int corner = 0; corner < 4; corner++) {
            Vector3fc position = quad.position(corner);
            // Both texture coordinates are packed into one long per corner and split back out by
            // UVPair below.
            long uv = quad.packedUV(corner);
            // The pose transforms the model-space corner position here, and the chained setters
            // fill the remaining vertex attributes in the order the consumer expects.
            consumer.addVertex(poseStack.last(), position)
                    .setColor(ARGB.red(argb), ARGB.green(argb), ARGB.blue(argb), ARGB.alpha(argb))
                    .setUv(UVPair.unpackU(uv), UVPair.unpackV(uv))
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(NORMAL.x, NORMAL.y, NORMAL.z);
        }
    }

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ItemModels() {
    }
}
