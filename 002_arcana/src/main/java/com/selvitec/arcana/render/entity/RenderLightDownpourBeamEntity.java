package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourBeamEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;

/**
 * Draws the light downpour beam: a circle on the ground during the growing life, then a column
 * of light as wide as the radius the beam burns in, reaching up to the top of the world.
 */
public class RenderLightDownpourBeamEntity extends EntityRenderer<LightDownpourBeamEntity, DummyEntityRenderState> {
    private static final String BUILTIN_TEXT_SCOPE = "light_downpour_beam_circle";

    static final RenderType circle = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, RenderUtils.arcane_circle, 0, true));
    static final RenderType core = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBeamRenderType(RenderUtils.beam, 8));
    static final RenderType glow = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBeamRenderType(RenderUtils.beam, 9));

    public RenderLightDownpourBeamEntity(EntityRendererProvider.Context renderManager) {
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

    public static void renderLightDownpourBeam(LightDownpourBeamEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        float life = entity.getLife() + partialTicks;
        float[] colors = entity.getColors();
        // The same radius getCurrentRadius gives the server, blended between ticks.
        float radius = Math.max(0, Math.min(MTConfig.LIGHT_DOWNPOUR_RADIUS,
                (life - entity.getGrowingLife()) * MTConfig.LIGHT_DOWNPOUR_BEAM_GROWTH));
        // While the beam is still gathering, the circle opens out to its first radius of one block.
        float circleRadius = Math.max(radius + 0.5f, Math.min(1f, life / entity.getGrowingLife()));

        matrix.pushPose();
        matrix.translate(x, y + 0.05, z);
        RenderUtils.rotateQ(life, 0, 1, 0, matrix);

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        VertexConsumer bb = buf.getBuffer(circle);
        Matrix4f m = matrix.last().pose();
        bb.addVertex(m, -circleRadius, 0, -circleRadius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(0, 0).setUv2(240, 240);
        bb.addVertex(m, -circleRadius, 0, circleRadius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(0, 1).setUv2(240, 240);
        bb.addVertex(m, circleRadius, 0, circleRadius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(1, 1).setUv2(240, 240);
        bb.addVertex(m, circleRadius, 0, -circleRadius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(1, 0).setUv2(240, 240);
        buf.endBatch(circle);

        if (radius > 0) {
            // The column runs from the entity up to the top of the world, like the column the
            // server burns.
            float height = Math.max(1f, (float) (entity.level().getMaxY() - entity.position().y));
            RenderUtils.renderRing(matrix, buf, height, 90, radius * 0.6f, height, 64, 240, 240,
                    1f, 1f, 1f, 0.9f, core);
            RenderUtils.renderRing(matrix, buf, height, 90, radius, height, 64, 240, 240,
                    colors[4], colors[5], colors[6], colors[7] * 0.5f, glow);
            buf.endBatch(core);
            buf.endBatch(glow);
        }

        matrix.popPose();
    }
}
