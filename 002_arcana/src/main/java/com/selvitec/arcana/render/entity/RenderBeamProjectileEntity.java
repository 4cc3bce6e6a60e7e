/*
 * Draws a beam projectile as two nested layers, each a tube with a sphere at both ends.
 * renderBeamProjectile aims the pose along the entity's velocity, or along its stored yaw and
 * pitch when it is nearly still. It draws an inner layer 0.02 smaller in the second four colors
 * and an outer layer in the first four. It then flushes the six shared render types in a fixed
 * order.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.BeamProjectileEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

public class RenderBeamProjectileEntity extends EntityRenderer<BeamProjectileEntity, DummyEntityRenderState> {

    /**
     * Built once and shared; each sphere and tube piece has its own type, so each can be flushed
     * on its own.
     */
    static RenderType sphere1 = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createSphereRenderType(RenderUtils.beam, 0)
    );
    static RenderType sphere2 = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createSphereRenderType(RenderUtils.beam, 1)
    );
    static RenderType sphere3 = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createSphereRenderType(RenderUtils.beam, 2)
    );
    static RenderType sphere4 = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createSphereRenderType(RenderUtils.beam, 3)
    );
    static RenderType beam1 = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBeamRenderType(RenderUtils.beam, 4)
    );
    static RenderType beam2 = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBeamRenderType(RenderUtils.beam, 5)
    );

    public RenderBeamProjectileEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    public static void renderBeamProjectile(BeamProjectileEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        // The array needs at least eight entries: 0 to 3 color the outer layer and 4 to 7 the
        // inner one.
        float[] colors = entity.getColors();
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];
        float r2 = colors[4];
        float g2 = colors[5];
        float b2 = colors[6];
        float a2 = colors[7];
        float radius = entity.getRadius();
        float length = entity.getLength();

        matrix.pushPose();
        matrix.translate(x, y, z);

        Vec3 velocity = entity.getDeltaMovement();
        // A near-zero velocity gives no usable direction, so the stored rotation is used instead.
        if (velocity.lengthSqr() > 1.0E-7D) {
            double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
            // Velocity (0, 0, 1) gives yaw 180 and pitch 90; straight up, (0, 1, 0), gives pitch
            // 180.
            float velocityYaw = 180f + (float) Math.toDegrees(Math.atan2(velocity.x, velocity.z));
            float velocityPitch = 90f + (float) Math.toDegrees(Math.atan2(velocity.y, horizontalSpeed));
            RenderUtils.rotateQ(velocityYaw, 0, 1, 0, matrix);
            RenderUtils.rotateQ(velocityPitch, 1, 0, 0, matrix);
        } else {
            RenderUtils.rotateQ(entity.getRotationYaw(), 0, 1, 0, matrix);
            RenderUtils.rotateQ(entity.getRotationPitch(), 1, 0, 0, matrix);
        }



        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();

        // Keeps the inner surfaces 0.02 inside the outer ones, so the two layers do not sit at the
        // same depth.
        float buffer = 0.02f;
        // The Y stretch elongates the end spheres: length 1 gives 4 and length 2 gives 16. Moving
        // length/factor under this scale covers exactly length, which reaches the far end.
        float factor = Math.max(4f, 4f*length*length);
        matrix.scale(1, factor, 1);
        RenderUtils.renderSphere(matrix, buf, radius-buffer, 32, 240, 240, r2, g2, b2, a2, sphere1, 0.52f);
        matrix.translate(0, -length/factor, 0);
        RenderUtils.rotateQ(180,1,0,0, matrix);
        RenderUtils.renderSphere(matrix, buf, radius-buffer, 32, 240, 240, r2, g2, b2, a2, sphere3, 0.52f);
        RenderUtils.rotateQ(180,1,0,0, matrix);
        matrix.translate(0, length/factor, 0);
        // Undoes the stretch so both tubes are drawn at their true length. Math.max clamps the
        // inner tube's radius at 0 when radius is below 0.02.
        matrix.scale(1, 1/factor, 1);
        RenderUtils.renderRing(matrix, buf, 0, 90, Math.max(0, radius-buffer), length, 64, 240, 240, r2, g2, b2, a2, beam1);
        RenderUtils.renderRing(matrix, buf, 0, 90, radius, length, 64, 240, 240, r, g, b, a, beam2);
        // Applies the stretch again and repeats both end spheres for the outer layer, starting
        // from the near end.
        matrix.scale(1, factor, 1);
        RenderUtils.renderSphere(matrix, buf, radius, 32, 240, 240, r, g, b, a, sphere2, 0.52f);
        matrix.translate(0, -length/factor, 0);
        RenderUtils.rotateQ(180,1,0,0, matrix);
        RenderUtils.renderSphere(matrix, buf, radius, 32, 240, 240, r, g, b, a, sphere4, 0.52f);

        // The inner-color pieces are flushed before the outer ones, so the outer layer is drawn
        // over what the inner layer has already put on screen.
        buf.endBatch(sphere1);
        buf.endBatch(sphere3);
        buf.endBatch(beam1);
        buf.endBatch(beam2);
        buf.endBatch(sphere4);
        buf.endBatch(sphere2);




        matrix.popPose();
    }

}
