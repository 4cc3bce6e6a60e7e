/*
 * Draws a short-lived slash entity as the default model's luminous edge, which swings through a
 * half turn and fades out as the effect ages. extractRenderState copies colour, roll and yaw and
 * derives progress from the entity's age and lifetime. submit centres the pose on the entity,
 * applies yaw, roll and then the sweep angle driven by progress, scales by scale(), and draws with
 * an alpha that falls as progress rises. Subclasses change only the size through scale().
 */
package com.selvitec.client.blade.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selvitec.blade.entity.SlashEffectEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

/**
 * Draws a slash as the blade's luminous edge swept wide, rolled to the cut's angle and fading
 * over its lifetime.
 */
public class SlashEffectEntityRenderer extends EntityRenderer<SlashEffectEntity, SlashEffectEntityRenderer.State> {

    /**
     * Snapshot taken per frame, so submit works from these values alone.
     */
    public static class State extends EntityRenderState {
        public int color;
        public float roll;
        public float yaw;
        /** 0 when spawned, 1 when it expires. */
        public float progress;
    }

    public SlashEffectEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** How wide the cut is drawn. */
    protected float scale() {
        // Multiplied by 0.01 in submit; the judgement cut overrides this with 2.5.
        return 3.0F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SlashEffectEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.color = entity.getColor();
        state.roll = entity.getRotationRoll();
        // Yaw is read at the current tick with no interpolation.
        state.yaw = entity.getYRot();
        // Example: lifetime 20, tickCount 5 and partialTick 0.5 give 5.5 / 20 = 0.275. The max(1,
        // …) keeps a zero lifetime from dividing by zero, and the clamp holds progress at 1 once
        // the age passes the lifetime.
        state.progress = Mth.clamp((entity.tickCount + partialTick) / Math.max(1, entity.getLifetime()), 0F, 1F);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        var group = BladeEntityDraw.group(BladeModelManager.DEFAULT_MODEL, "blade_luminous");
        if (group != null && BladePipelines.usable()) {
            poseStack.pushPose();
            // Lifting by half the bounding box height centres the cut on the entity's middle
            // rather than its feet.
            poseStack.translate(0F, state.boundingBoxHeight / 2F, 0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
            poseStack.mulPose(Axis.ZP.rotationDegrees(state.roll));
            // The edge sweeps a half turn over the slash's life.
            poseStack.mulPose(Axis.XP.rotationDegrees(-90F + 180F * state.progress));
            // For the base scale of 3.0 this is 0.03; for the judgement cut's 2.5 it is 0.025.
            float s = scale() * 0.01F;
            poseStack.scale(s, s, s);
            // Alpha falls linearly from 255 to 0; at progress 0.275 it is (int) 184.875 = 184.
            int alpha = (int) (255 * (1F - state.progress));
            // The fade alpha replaces whatever alpha the entity colour carried, keeping only its
            // RGB.
            int argb = (alpha << 24) | (state.color & 0xFFFFFF);
            BladeEntityDraw.submit(collector, poseStack, group, BladePipelines.luminous(BladeModelManager.DEFAULT_TEXTURE),
                    ObjRenderer.Options.of(argb, 0xF000F0));
            poseStack.popPose();
        }
        super.submit(state, poseStack, collector, camera);
    }
}
