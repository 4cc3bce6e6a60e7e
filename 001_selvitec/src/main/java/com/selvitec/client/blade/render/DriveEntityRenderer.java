/*
 * Draws a projectile entity as one group of the default blade model, oriented and sized from
 * values copied off the entity each frame. extractRenderState snapshots colour, roll, size and an
 * interpolated yaw and pitch into State. submit then rotates the pose by yaw, pitch and roll in
 * that order, scales it, and submits the group with the luminous render type at full brightness.
 * The group name is fixed per renderer, so a subclass can draw a different part of the same model.
 */
package com.selvitec.client.blade.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selvitec.blade.entity.DriveEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

/**
 * Draws a flying drive: the blade's luminous edge in the drive's colour, turned to its flight and
 * rolled, at its base size.
 */
public class DriveEntityRenderer extends EntityRenderer<DriveEntity, DriveEntityRenderer.State> {

    /**
     * Per-frame snapshot, so submit never reads the entity itself.
     */
    public static class State extends EntityRenderState {
        public int color;
        public float roll;
        public float size;
        public float yaw;
        public float pitch;
    }

    /**
     * Name of the OBJ group drawn; the public constructor uses the luminous edge, and a subclass
     * such as the summoned sword passes the whole blade.
     */
    private final String group;

    public DriveEntityRenderer(EntityRendererProvider.Context context) {
        this(context, "blade_luminous");
    }

    protected DriveEntityRenderer(EntityRendererProvider.Context context, String group) {
        super(context);
        this.group = group;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DriveEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.color = entity.getColor();
        state.roll = entity.getRotationRoll();
        state.size = entity.getBaseSize();
        // Yaw and pitch are blended between the previous and current tick by partialTick, so the
        // drive turns smoothly between ticks.
        state.yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        state.pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // When the group is missing or the pipelines cannot be built, nothing of the blade is
        // drawn, but the base submit below still runs.
        var obj = BladeEntityDraw.group(BladeModelManager.DEFAULT_MODEL, group);
        if (obj != null && BladePipelines.usable()) {
            poseStack.pushPose();
            // Yaw is negated to match the model's facing; yaw, then pitch, then roll are applied
            // in that order, so the roll happens about the drive's own axis.
            poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(state.pitch));
            poseStack.mulPose(Axis.ZP.rotationDegrees(state.roll));
            // Example: a base size of 50 gives a scale of 0.5, and 100 draws the model at its own
            // size.
            float s = 0.01F * state.size;
            poseStack.scale(s, s, s);
            BladeEntityDraw.submit(collector, poseStack, obj, BladePipelines.luminous(BladeModelManager.DEFAULT_TEXTURE),
                    ObjRenderer.Options.of(state.color, 0xF000F0));
            poseStack.popPose();
        }
        super.submit(state, poseStack, collector, camera);
    }
}
