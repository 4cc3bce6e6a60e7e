/*
 * Draws a rising pillar on the client as a square grid of its block, width × width blocks per
 * layer, stacked downward from an interpolated top height. extractRenderState copies into State
 * the block, the lighting sources, the width, the smoothed height and the layer count. submit
 * reads only that State and emits layers × width² moving blocks, so a width of 3 with 4 layers
 * submits 36.
 */
package com.selvitec.client.creature.geomancy;

import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.FallingBlockRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;

/**
 * Renders a {@link RisingPillarEntity} as a stack of vanilla moving blocks
 * covering the pillar's footprint, offset by its interpolated height.
 */
public class RisingPillarRenderer extends EntityRenderer<RisingPillarEntity, RisingPillarRenderer.State> {

    public static class State extends FallingBlockRenderState {
        public int width;
        public float height;
        public int layers;
    }

    public RisingPillarRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RisingPillarEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getBoundingBox().maxY, entity.getZ());
        state.movingBlockRenderState.randomSeedPos = entity.blockPosition();
        state.movingBlockRenderState.blockPos = pos;
        state.movingBlockRenderState.blockState = entity.getBlock();
        if (entity.level() instanceof ClientLevel clientLevel) {
            state.movingBlockRenderState.biome = clientLevel.getBiome(pos);
            state.movingBlockRenderState.cardinalLighting = clientLevel.cardinalLighting();
            state.movingBlockRenderState.lightEngine = clientLevel.getLightEngine();
        }
        state.width = RisingPillarEntity.widthOf(entity.getTier());
        // This interpolates between the heights of the two previous ticks, so the drawn top trails
        // the newest stored height by one tick.
        state.height = entity.prevPrevHeight + (entity.prevHeight - entity.prevPrevHeight) * partialTick;
        // The layer count comes from the current height: 2.3 gives ceil 3 plus 1, which is 4
        // layers, and the extra layer reaches below the lowest whole block.
        state.layers = (int) Math.ceil(entity.getHeight()) + 1;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn when there is no block, or when its render shape is not a model.
        if (state.movingBlockRenderState.blockState == null
                || state.movingBlockRenderState.blockState.getRenderShape() != RenderShape.MODEL) {
            return;
        }
        for (int layer = 0; layer < state.layers; layer++) {
            // Layer 0 is centred half a block under the top, so its upper face lies at height;
            // each further layer is one block lower.
            double centreY = state.height - 0.5 - layer;
            for (int i = 0; i < state.width; i++) {
                for (int j = 0; j < state.width; j++) {
                    // This centres the grid on the entity: width 3 gives offsets -1, 0, 1, and
                    // width 2 gives -0.5, 0.5.
                    double centreX = i - (state.width - 1) / 2.0;
                    double centreZ = j - (state.width - 1) / 2.0;
                    poseStack.pushPose();
                    // Subtracting 0.5 on each axis moves from the cell centre to the block's
                    // corner, which is where the moving block is drawn from.
                    poseStack.translate((float) (centreX - 0.5), (float) (centreY - 0.5), (float) (centreZ - 0.5));
                    collector.submitMovingBlock(poseStack, state.movingBlockRenderState, state.outlineColor);
                    poseStack.popPose();
                }
            }
        }
        super.submit(state, poseStack, collector, camera);
    }
}
