/*
 * Draws a block entity as a moving block that spins about its centre and shrinks near the end of
 * its life. extractRenderState copies the block, its position, its interpolated age and its
 * duration from the entity into a State. Biome and lighting are copied only when the entity is in
 * a client level. submit then reads only that State.
 */
package com.selvitec.client.creature.effect;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selvitec.creature.effect.FallingBlockEffectEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.FallingBlockRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;

/**
 * Draws a thrown-up block as a moving block that tumbles as it flies and shrinks away at the end.
 */
public class FallingBlockEffectRenderer extends EntityRenderer<FallingBlockEffectEntity, FallingBlockEffectRenderer.State> {

    public static class State extends FallingBlockRenderState {
        /**
         * Ticks lived plus the partial tick, so the tumble angles move smoothly between ticks.
         */
        public float age;
        public int duration;
    }

    public FallingBlockEffectRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(FallingBlockEffectEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The light and biome are sampled at the top of the bounding box, in the entity's column.
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getBoundingBox().maxY, entity.getZ());
        state.movingBlockRenderState.randomSeedPos = entity.blockPosition();
        state.movingBlockRenderState.blockPos = pos;
        state.movingBlockRenderState.blockState = entity.getBlock();
        if (entity.level() instanceof ClientLevel clientLevel) {
            state.movingBlockRenderState.biome = clientLevel.getBiome(pos);
            state.movingBlockRenderState.cardinalLighting = clientLevel.cardinalLighting();
            state.movingBlockRenderState.lightEngine = clientLevel.getLightEngine();
        }
        state.age = entity.tickCount + partialTick;
        state.duration = entity.getDuration();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn for a missing block state or for any shape other than MODEL.
        if (state.movingBlockRenderState.blockState == null
                || state.movingBlockRenderState.blockState.getRenderShape() != RenderShape.MODEL) {
            return;
        }
        // Shrinks over the last tenth of its life.
        float left = Math.max(0F, state.duration - state.age);
        // The fade window is a tenth of the duration, but at least 1 tick, which also avoids
        // dividing by zero. For example, with duration 100 and age 95, left is 5, the window is 10
        // and the scale is 0.5. At age 100 or later the scale is 0.
        float scale = Math.min(1F, left / Math.max(1F, state.duration * 0.1F));
        poseStack.pushPose();
        // Moving up half a block, rotating and scaling, then moving back by half a block on each
        // axis puts the pivot at the block's centre. So the block spins and shrinks in place.
        poseStack.translate(0F, 0.5F, 0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(state.age * 12F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.age * 7F));
        poseStack.scale(scale, scale, scale);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        collector.submitMovingBlock(poseStack, state.movingBlockRenderState, state.outlineColor);
        poseStack.popPose();
        // Called after popPose, so the base renderer draws with the pose it was given.
        super.submit(state, poseStack, collector, camera);
    }
}
