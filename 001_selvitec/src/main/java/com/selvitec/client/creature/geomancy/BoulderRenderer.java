/*
 * Draws a boulder entity on the client as one or more copies of its block, one per cell centre
 * that BoulderShape gives for the entity's tier, all lifted by a per-tier rise curve.
 * extractRenderState copies into State the block, the lighting sources, the tier, a smoothed frame
 * counter and the crumbling flag. submit then reads only that State, so anything it needs must be
 * copied in extractRenderState first. riseOf depends only on tier, frame and offset, so it can be
 * called on its own within the package.
 */
package com.selvitec.client.creature.geomancy;

import com.selvitec.client.creature.model.CreatureMath;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.BoulderEntity;
import com.selvitec.creature.geomancy.CrumblingTrialPlatformEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.FallingBlockRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RenderShape;

/**
 * Renders a {@link BoulderEntity} as vanilla moving blocks placed at the cell
 * centres of its tier's shape, raised by the tier's rise curve.
 */
public class BoulderRenderer<E extends BoulderEntity> extends EntityRenderer<E, BoulderRenderer.State> {

    /**
     * A per-frame snapshot filled by extractRenderState; frame is fractional so the rise and the
     * shake move smoothly between ticks.
     */
    public static class State extends FallingBlockRenderState {
        public EarthEffectEntity.Tier tier = EarthEffectEntity.Tier.SMALL;
        public float frame;
        public float animOffset;
        public boolean crumbling;
    }

    public BoulderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(E entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Biome and lighting are sampled at the top of the bounding box, while randomSeedPos uses
        // the entity's own block position.
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getBoundingBox().maxY, entity.getZ());
        state.movingBlockRenderState.randomSeedPos = entity.blockPosition();
        state.movingBlockRenderState.blockPos = pos;
        state.movingBlockRenderState.blockState = entity.getBlock();
        // On a level that is not a ClientLevel, the biome and lighting fields are left as they
        // were.
        if (entity.level() instanceof ClientLevel clientLevel) {
            state.movingBlockRenderState.biome = clientLevel.getBiome(pos);
            state.movingBlockRenderState.cardinalLighting = clientLevel.cardinalLighting();
            state.movingBlockRenderState.lightEngine = clientLevel.getLightEngine();
        }
        state.tier = entity.getTier();
        // Adding partialTick keeps motion continuous between ticks: tick 4 at a partial tick of
        // 0.25 gives frame 4.25.
        state.frame = entity.risingTick + partialTick;
        state.animOffset = entity.animationOffset;
        // This is true only for a crumbling trial platform that reports it is crumbling; every
        // other boulder is drawn without the shake.
        state.crumbling = entity instanceof CrumblingTrialPlatformEntity crumbling && crumbling.isCrumbling();
    }

    /** The rise curve, computed in Minecraft-pixel units and returned in blocks. */
    static float riseOf(EarthEffectEntity.Tier tier, float frame, float animOffset) {
        // Each named tier climbs towards zero as frame grows, plus a cosine bob whose phase is
        // shifted by animOffset. SMALL at frame 0 gives -32/0.216 ≈ -148 px ≈ -9.3 blocks, and
        // only -0.15 px by frame 9. LARGE at frame 0 gives -160 px, which is -10 blocks. Any other
        // tier rises linearly at 1.2 px per frame from -74 px until frame 75, then holds at +16
        // px, one block up.
        double pixels;
        switch (tier) {
            case SMALL, NONE ->
                    pixels = -32.0 * Math.pow(0.6 * (frame + 1.0F), -3.0) + 2.0 * Math.cos(0.1F * (frame + animOffset));
            case MEDIUM ->
                    pixels = -32.0 * Math.pow(0.2 * (frame + 1.0F), -3.0) + 2.4 * Math.cos(0.07F * (frame + animOffset));
            case LARGE ->
                    pixels = -8.0 * Math.pow(0.05 * (frame + 1.0F), -1.0) + 2.8 * Math.cos(0.04F * (frame + animOffset));
            default ->
                    pixels = -90.0 + Math.min(90.0, 1.2 * frame) + 3.2 * Math.cos(0.03F * (frame + animOffset)) + 16.0;
        }
        return (float) (pixels / 16.0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn when there is no block, or when the block's render shape is not a
        // model.
        if (state.movingBlockRenderState.blockState == null
                || state.movingBlockRenderState.blockState.getRenderShape() != RenderShape.MODEL) {
            return;
        }
        poseStack.pushPose();
        // A small shake while the platform is crumbling.
        if (state.crumbling) {
            // The rotations are at most 0.03 radians per axis, and their frequencies differ so the
            // shake looks irregular.
            poseStack.rotate(CreatureMath.quatFromRotationXYZ(
                    0.03F * Mth.cos(state.frame * 4.0F + 234.0F),
                    0.03F * Mth.cos(state.frame * 2.2F + 45.0F),
                    0.03F * Mth.cos(state.frame * 3.5F + 409.0F), false));
        }
        float rise = riseOf(state.tier, state.frame, state.animOffset);
        float[] cells = BoulderShape.cells(state.tier);
        // Only whole (x, y, z) triples are read; an empty array draws nothing.
        for (int i = 0; i + 2 < cells.length; i += 3) {
            poseStack.pushPose();
            // The -0.5 shifts move the block's corner so the block is centred on the cell. A
            // single cell at y 0.5 puts the block's base at the entity's y plus the rise.
            poseStack.translate(cells[i] - 0.5F, cells[i + 1] + rise - 0.5F, cells[i + 2] - 0.5F);
            collector.submitMovingBlock(poseStack, state.movingBlockRenderState, state.outlineColor);
            poseStack.popPose();
        }
        // This pops the pose pushed before the shake, so the rotation does not carry into
        // super.submit.
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
