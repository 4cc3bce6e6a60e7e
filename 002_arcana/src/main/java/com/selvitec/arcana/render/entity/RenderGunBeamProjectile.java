package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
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

/**
 * Draws the matchlock's beam bullets as a bright core inside a coloured glow, trailing behind
 * the bullet along its flight. All beams of a frame share two batches, which RenderUtils ends
 * once through endGunBeamBatch after every beam is written.
 */
public class RenderGunBeamProjectile extends EntityRenderer<GunBeamProjectileEntity, DummyEntityRenderState> {

    static final RenderType core = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBeamRenderType(RenderUtils.beam, 6));
    static final RenderType glow = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBeamRenderType(RenderUtils.beam, 7));

    public RenderGunBeamProjectile(EntityRendererProvider.Context renderManager) {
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

    /**
     * x, y and z are the bullet's interpolated position relative to the camera. Nothing is
     * flushed here: the caller ends both batches once per frame.
     */
    public static void renderGunBeam(GunBeamProjectileEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        // The first four colours tint the glow, the last four the core.
        float[] colors = entity.getColors();
        float radius = entity.getRadius();

        matrix.pushPose();
        matrix.translate(x, y, z);

        Vec3 velocity = entity.getDeltaMovement();
        double speed = velocity.length();
        // Oriented like RenderBeamProjectileEntity, so local -Y points along the flight and +Y
        // back along the path. A resting bullet uses its stored yaw and pitch.
        if (speed > 1.0E-3D) {
            double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
            RenderUtils.rotateQ(180f + (float) Math.toDegrees(Math.atan2(velocity.x, velocity.z)), 0, 1, 0, matrix);
            RenderUtils.rotateQ(90f + (float) Math.toDegrees(Math.atan2(velocity.y, horizontalSpeed)), 1, 0, 0, matrix);
        } else {
            RenderUtils.rotateQ(entity.getRotationYaw(), 0, 1, 0, matrix);
            RenderUtils.rotateQ(entity.getRotationPitch(), 1, 0, 0, matrix);
        }

        // The trail covers the part of the last tick's travel that the beam's length has grown
        // into (length runs up to 1), and never less than half a block.
        float trail = (float) Math.max(0.5, entity.getLength() * speed);

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        RenderUtils.renderRing(matrix, buf, trail, 90, radius * 0.5f, trail, 16, 240, 240,
                colors[4], colors[5], colors[6], colors[7], core, true);
        RenderUtils.renderRing(matrix, buf, trail, 90, radius, trail, 16, 240, 240,
                colors[0], colors[1], colors[2], colors[3] * 0.6f, glow, true);

        matrix.popPose();
    }

    /**
     * Draws every beam written since the last call: the core first, so the glow blends over it.
     */
    public static void endGunBeamBatch(MultiBufferSource.BufferSource buffer) {
        buffer.endBatch(core);
        buffer.endBatch(glow);
    }
}
