package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourEntity;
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
 * Draws the light downpour: a circle on the ground that opens out to the spell's radius over its
 * growing life and turns slowly, with a ring of runes standing on its rim.
 */
public class RenderLightDownpourEntity extends EntityRenderer<LightDownpourEntity, DummyEntityRenderState> {
    private static final String BUILTIN_TEXT_SCOPE = "light_downpour_circle";

    static final RenderType circle = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, RenderUtils.arcane_circle, 0, true));
    static final RenderType ring = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createScopedRunesRenderType(BUILTIN_TEXT_SCOPE, RenderUtils.runes, 0));

    public RenderLightDownpourEntity(EntityRendererProvider.Context renderManager) {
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

    public static void renderLightDownpour(LightDownpourEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        float life = entity.getLife() + partialTicks;
        // The circle reaches the spell's full radius once the growing life has passed.
        float radius = MTConfig.LIGHT_DOWNPOUR_RADIUS * Math.min(1f, life / entity.getGrowingLife());
        if (radius <= 0) {
            return;
        }
        float[] colors = entity.getColors();

        matrix.pushPose();
        // Just above the ground, so the circle does not flicker against the blocks.
        matrix.translate(x, y + 0.05, z);
        RenderUtils.rotateQ(life * 0.5f, 0, 1, 0, matrix);

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        VertexConsumer bb = buf.getBuffer(circle);
        Matrix4f m = matrix.last().pose();
        bb.addVertex(m, -radius, 0, -radius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(0, 0).setUv2(240, 240);
        bb.addVertex(m, -radius, 0, radius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(0, 1).setUv2(240, 240);
        bb.addVertex(m, radius, 0, radius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(1, 1).setUv2(240, 240);
        bb.addVertex(m, radius, 0, -radius).setColor(colors[0], colors[1], colors[2], colors[3]).setUv(1, 0).setUv2(240, 240);
        buf.endBatch(circle);

        // A band one block high standing on the rim, in the secondary colour.
        RenderUtils.renderRing(matrix, buf, 1, 90, radius * 0.9f, 1, 64, 240, 240,
                colors[4], colors[5], colors[6], colors[7] * 0.8f, ring);
        buf.endBatch(ring);

        matrix.popPose();
    }
}
