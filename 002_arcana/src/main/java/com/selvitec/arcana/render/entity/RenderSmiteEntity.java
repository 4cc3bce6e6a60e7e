/*
 * Draws a beam as two rings sharing one render type: an opaque white core and a wider glow at
 * alpha 0.4 in the entity's colour, whose width wavers over time. renderSmite is called directly
 * with a position and a pose stack; the renderer's own submit only passes through to the base
 * class.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.SmiteEntity;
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

public class RenderSmiteEntity extends EntityRenderer<SmiteEntity, DummyEntityRenderState> {

    private static final Identifier BEAM_TEXTURE = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");

    public RenderSmiteEntity(EntityRendererProvider.Context renderManager) {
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

    public static void renderSmite(SmiteEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {

        // Length and width are interpolated between the last two client values. If either is zero
        // or less nothing is drawn, and the return comes before pushPose so the stack stays
        // balanced.
        float height = entity.prev_beam_len + (entity.client_beam_len - entity.prev_beam_len) * partialTicks;
        float size = entity.prev_beam_size + (entity.client_beam_size - entity.prev_beam_size) * partialTicks;
        if (height <= 0.0f || size <= 0.0f) {
            return;
        }
        matrix.pushPose();
        matrix.translate(x, y, z);
        float[] colors = entity.getColors();

        int i = 240;
        int j = 240;

        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
        // One culled render type with a white texture serves both rings; they are queued and then
        // flushed together by the single endBatch below.
        RenderType type1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType("smite_beam", BEAM_TEXTURE, 0));


        float angle2 = 90;
        // This value goes into the ring's position argument: the interpolated length while
        // collapsing, otherwise the fixed maxlen.
        float currentsize = entity.isCollapsing() ? height : entity.maxlen;

        // The core radius is size minus 0.12 but never under 0.02: size 0.5 gives 0.38, size 0.1
        // gives 0.02.
        RenderUtils.renderRing(matrix, buffer, currentsize,
                angle2, Math.max(0.02f, size - 0.12f), height, 48, i, j, 1f, 1f, 1f, 1f, type1);

        float t = entity.getLife() + partialTicks;
        // waver1 stays in [0.75, 1.25] and waver2 in [-0.15, 0.15], so glowSize ranges from 0.6 to
        // 1.4 times size. Adding the entity id shifts the phase, so separate beams pulse out of
        // step.
        float waver1 = 1.0f + 0.25f * (float) Math.sin(t * 0.9f + entity.getId());
        float waver2 = 0.15f * (float) Math.sin(t * 2.17f + entity.getId() * 0.37f);
        float glowSize = size * (waver1 + waver2);

        // make sure the glow is always wider than the core
        float inner_radius = Math.max(0.02f, size - 0.12f);
        // Example: size 0.5 with a factor of 0.6 gives glowSize 0.3, under the core's 0.38, so the
        // outer radius becomes 0.46.
        float outer_radius = Math.max(glowSize, inner_radius + 0.08f);

        RenderUtils.renderRing(matrix, buffer, currentsize,
                angle2, outer_radius, height, 48, i, j, colors[0], colors[1], colors[2], 0.4f, type1);

        buffer.endBatch(type1);

        matrix.popPose();
    }

}
