/*
 * Draws a segmented lightning bolt for a LightningEntity directly into the shared buffer source
 * from ArcanaRenderBuffers, not through the render state that submit receives. The static
 * renderLightning moves to the given offset, aims the bolt by the entity's yaw and pitch, and
 * spins it with the client tick counter. It then draws a narrow opaque core chain and a wider
 * translucent glow chain, each optionally capped by a sphere. Every shape is flushed right after
 * it is drawn, and each segment's pitch and length are interpolated between the previous and
 * current tick.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.entity.arcane_circle.LightningEntity;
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
import net.minecraft.resources.Identifier;

public class RenderLightningEntity extends EntityRenderer<LightningEntity, DummyEntityRenderState> {
    /**
     * Plain white texture, so the vertex colours alone decide how each ring and sphere looks.
     */
    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");

    public RenderLightningEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    /**
     * Only forwards to the base class; the bolt itself is drawn by renderLightning, which reads
     * the live entity.
     */
    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    public static void renderLightning(LightningEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        matrix.pushPose();
        matrix.translate(x, y, z);
        float[] colors = entity.getColor();

        // 240 on both lightmap axes is full brightness, so the bolt ignores world lighting.
        int lightmapX = 240;
        int lightmapY = 240;

        float w = entity.getBeamSize();
        float r2 = colors[0];
        float g2 = colors[1];
        float b2 = colors[2];
        float a2 = colors[3];
        float r = 1;
        float g = 1;
        float b = 1;
        float a = 1;
        // The glow layer uses these fixed values, and the core uses the opaque white set just
        // above.
        r2 = 0.2f;
        g2 = 0.5f;
        b2 = 1;
        a2 = 0.2f;

        RenderUtils.rotateQ(entity.yaw, 0, 1.0f, 0, matrix);
        RenderUtils.rotateQ(entity.pitch, 1.0f, 0, 0, matrix);
        if (entity.getZap()) {
            // The spin angle cycles through 0 to 39 and repeats every 40 client ticks; a zapping
            // bolt turns the opposite way.
            RenderUtils.rotateQ(-ClientHandler.clientTickCounter % 40, 0, 1.0f, 0, matrix);
        } else {
            RenderUtils.rotateQ(ClientHandler.clientTickCounter % 40, 0, 1.0f, 0, matrix);
        }

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();

        float th = 0;
        matrix.pushPose();
        if (entity.getHasBall()) {
            RenderType sphere = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(beam, 0));
            RenderUtils.renderSphere(matrix, buf, 5 * w, 14, lightmapX, lightmapY, r, g, b, a, sphere);
            buf.endBatch(sphere);
        }

        matrix.pushPose();
        // Each segment is tilted by its own pitch and drawn. The frame then moves down by its
        // length along that tilted axis and the tilt is undone, so the next segment starts at this
        // one's end. Its pitch is taken from the bolt axis, not added to the previous tilt. The
        // pitch and length arrays need at least segments entries.
        for (int i = 0; i < entity.segments; i++) {
            RenderType ringType = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(
                    "lightning_inner",
                    beam,
                    0
            ));
            // Interpolates between ticks: previous 10, current 20 and partialTicks 0.25 give 12.5.
            float pit = entity.prevpitchs[i] + (entity.pitchs[i] - entity.prevpitchs[i]) * partialTicks;
            RenderUtils.rotateQ(pit, 1.0f, 0, 0, matrix);
            float h = (entity.prevreallengths[i] + (entity.reallengths[i] - entity.prevreallengths[i]) * partialTicks);
            RenderUtils.renderRing(matrix, buf, 0, 90.0F, w, h, 20, 240, 240, r, g, b, a, ringType);
            buf.endBatch(ringType);
            matrix.translate(0, -h, 0);
            th -= h;
            RenderUtils.rotateQ(-pit, 1.0f, 0, 0, matrix);
        }
        // Restores the pose from before the core chain, so the glow chain retraces the same path
        // from the bolt's origin.
        matrix.popPose();

        for (int i = 0; i < entity.segments; i++) {
            RenderType ringType = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(
                    "lightning_outer",
                    beam,
                    1
            ));
            float pit = entity.prevpitchs[i] + (entity.pitchs[i] - entity.prevpitchs[i]) * partialTicks;
            RenderUtils.rotateQ(pit, 1.0f, 0, 0, matrix);
            float h = (entity.prevreallengths[i] + (entity.reallengths[i] - entity.prevreallengths[i]) * partialTicks);
            // Glow segments are 2.8 times as wide as the core.
            RenderUtils.renderRing(matrix, buf, 0, 90.0F, w * 2.8f, h, 20, 240, 240, r2, g2, b2, a2, ringType);
            buf.endBatch(ringType);
            matrix.translate(0, -h, 0);
            th -= h;
            RenderUtils.rotateQ(-pit, 1.0f, 0, 0, matrix);
        }
        matrix.popPose();

        if (entity.getHasBall()) {
            RenderType sphere = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(beam, 0));
            // The outer sphere has radius 6.9w against the core sphere's 5w, at half the glow
            // alpha (0.1).
            RenderUtils.renderSphere(matrix, buf, 6.9f * w, 14, lightmapX, lightmapY, r2, g2, b2, a2 / 2.0f, sphere);
            buf.endBatch(sphere);
        }
        matrix.popPose();
    }
}
