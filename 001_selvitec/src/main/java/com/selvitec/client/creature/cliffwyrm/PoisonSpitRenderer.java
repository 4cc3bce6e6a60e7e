/*
 * Draws the poison spit projectile. Extraction interpolates its yaw and per-tick motion into the
 * State. Submission turns the pose stack by that yaw and queues one translucent pass, in which the
 * model is posed from the motion vector.
 */
package com.selvitec.client.creature.cliffwyrm;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.cliffwyrm.PoisonSpitEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the cliff-wyrm poison spit with a {@link PoisonSpitModel}, yawed to the projectile's
 * heading and posed from its interpolated motion.
 */
public class PoisonSpitRenderer extends EntityRenderer<PoisonSpitEntity, PoisonSpitRenderer.State> {

    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/poison_spit.png");

    private final PoisonSpitModel model = new PoisonSpitModel();

    public PoisonSpitRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static class State extends EntityRenderState {
        public float yaw;
        /** Per-tick motion (dx, dy, dz) interpolated for the current render partial-tick. */
        public double flightX;
        public double flightY;
        public double flightZ;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PoisonSpitEntity ball, State state, float delta) {
        super.extractRenderState(ball, state, delta);
        // Only the horizontal heading is applied by the renderer; the model receives the flight vector.
        state.yaw = Mth.lerp(delta, ball.yRotO, ball.getYRot());
        // Each component blends last tick's motion with the current one: previous 0.1 and current
        // 0.3 at delta 0.5 give 0.2.
        state.flightX = ball.prevMotionX + (ball.getDeltaMovement().x - ball.prevMotionX) * delta;
        state.flightY = ball.prevMotionY + (ball.getDeltaMovement().y - ball.prevMotionY) * delta;
        state.flightZ = ball.prevMotionZ + (ball.getDeltaMovement().z - ball.prevMotionZ) * delta;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Turns about the negative Y axis by the interpolated yaw so the model faces the
        // projectile's heading.
        poseStack.rotate(Axis.YN.rotationDegrees(state.yaw));

        int light = state.lightCoords;
        PoisonSpitModel mdl = model;
        // Copied to locals so the callback uses this frame's motion values.
        double fx = state.flightX, fy = state.flightY, fz = state.flightZ;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(TEXTURE), (pose, buffer) -> {
            // Posed inside the callback, just before drawing, since one model instance serves
            // every spit this renderer draws.
            mdl.setupAnim(fx, fy, fz);
            PoseStack copy = new PoseStack();
            copy.last().pose().set(pose.pose());
            copy.last().normal().set(pose.normal());
            // Drawn with no overlay, so the spit never takes a hurt tint.
            mdl.renderToBuffer(copy, buffer, light, OverlayTexture.NO_OVERLAY, -1);
        });

        poseStack.popPose();
        // Called after the pop so the base renderer works with the unrotated stack.
        super.submit(state, poseStack, collector, camera);
    }

}
