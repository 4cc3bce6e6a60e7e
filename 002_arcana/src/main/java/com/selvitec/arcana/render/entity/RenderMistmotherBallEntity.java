/*
 * Draws the Mistmother ball: a solid core sphere, two-layer pyramid spikes in per-spike
 * directions, and two crossed, spinning rune rings around it. renderMistmotherBall interpolates
 * spike length and sphere size between ticks and applies each transform to the shared PoseStack.
 * It undoes every transform in reverse order, so each spike and ring starts from the ball's
 * centre, and it flushes each shape right after drawing it. renderPyramid emits the spike
 * geometry, and rotate composes three axis rotations.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.entity.arcane_circle.MistmotherBallEntity;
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
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class RenderMistmotherBallEntity extends EntityRenderer<MistmotherBallEntity, DummyEntityRenderState> {
    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");

    public RenderMistmotherBallEntity(EntityRendererProvider.Context renderManager) {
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

    @SuppressWarnings("deprecation")
    public static void renderMistmotherBall(MistmotherBallEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        // Interpolated between ticks: previous 1, current 3 and partialTicks 0.5 give 2.
        float spike_len = entity.prev_spike_len + (entity.getSpikeLength() - entity.prev_spike_len) * partialTicks;
        float sphere_size = entity.prev_sphere_size + (entity.getSphereSize() - entity.prev_sphere_size) * partialTicks;
        matrix.pushPose();
        matrix.translate(x, y, z);
        matrix.scale(sphere_size, sphere_size, sphere_size);
        // The array holds two colours: indexes 0 to 2 for the rune pyramids and rings, and 4 to 6
        // for the core sphere and inner pyramids. It therefore needs at least seven entries.
        float[] colors = entity.getColors();
        float outeralpha = 0.06f;
        float beam_y_off = 0;

        //colors
        int lightmapX = 240;
        int lightmapY = 240;
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];
        float r2 = colors[4];
        float g2 = colors[5];
        float b2 = colors[6];

        rotate(0, 0, 0, matrix);
        matrix.translate(0, beam_y_off, 0);

        RenderType ringtype = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(RenderUtils.runes, 0));
        RenderType spheretype2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(beam, 1));
        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        // The size argument applies on top of the frame scale set above, so a sphere_size of 2
        // draws a size-2 sphere in a frame that is already doubled.
        RenderUtils.renderSphere(matrix, buf, sphere_size, 20, 240, 240, r2, g2, b2, 1, spheretype2);
        buf.endBatch(spheretype2);
        // Undoes the sphere scale so spikes and rings are measured in block units; sphere_size
        // must be nonzero here.
        float unscalesphere = 1 / sphere_size;
        matrix.scale(unscalesphere, unscalesphere, unscalesphere);

        float scalef = 1.2f;
        float unscalef = 1 / scalef;

        if (entity.yaws != null && entity.pitchs != null && entity.ds != null) {
            for (int i = 0; i < entity.yaws.size(); i++) {
                // Runs over yaws and skips any index beyond the shorter of pitchs or ds, so
                // mismatched list lengths drop spikes instead of throwing.
                if (i >= entity.pitchs.size() || i >= entity.ds.size()) continue;

                RenderUtils.rotateQ(entity.yaws.get(i), 0, 1.0f, 0, matrix);
                RenderUtils.rotateQ(entity.pitchs.get(i), 1.0f, 0, 0, matrix);
                // The pyramid spans y from -1 to 1. After this scale and the shift by 1, its base
                // sits on the centre and its tip lies spike_len * d away. For example, spike_len 4
                // and d 0.5 give a y scale of 1 and a tip 2 blocks out.
                matrix.scale(0.2f, (spike_len / 2.0f) * entity.ds.get(i), 0.2f);
                matrix.translate(0, 1, 0); //spin it at base
                // The inner pyramid is drawn at 1/1.2 of full size in the secondary colour. The
                // scale is then restored for the full-size rune pyramid that encloses it.
                matrix.scale(unscalef, unscalef, unscalef);
                renderPyramid(matrix, buf, r2, g2, b2, 1, beam);
                matrix.scale(scalef, scalef, scalef);
                renderPyramid(matrix, buf, r, g, b, 1, RenderUtils.runes);
                matrix.translate(0, -1, 0);

                // Inverts the earlier 0.2 and spike_len/2 * d scales, and the pitch and yaw are
                // then undone in reverse order, returning to the centre frame for the next spike.
                // spike_len * d must be nonzero.
                matrix.scale(5.0f, 2 / (spike_len * entity.ds.get(i)), 5.0f);
                RenderUtils.rotateQ(-entity.pitchs.get(i), 1.0f, 0, 0, matrix);
                RenderUtils.rotateQ(-entity.yaws.get(i), 0, 1.0f, 0, matrix);
            }
        }
        // Ring thickness and overhang grow with the ball relative to maxsize. For example,
        // sphere_size 2 and maxsize 4 give sz 0.25, ht 0.1 and a ring radius of 2.25.
        float sz = (0.5f * sphere_size) / entity.maxsize;
        float ht = (0.2f * sphere_size) / entity.maxsize;
        // The raw, unwrapped tick count is the spin angle, so both rings turn continuously with
        // client time.
        float roll = ClientHandler.clientTickCounter;
        RenderUtils.rotateQ(80, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.rotateQ(45, 1.0f, 0.0f, 0.0f, matrix);
        RenderUtils.rotateQ(roll, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.renderRing(matrix, buf, 0.0,90.0F, sphere_size+sz, ht, 32, 240, 240, r, g, b, 1, ringtype);
        buf.endBatch(ringtype);
        RenderUtils.rotateQ(-roll, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.rotateQ(-45, 1.0f, 0.0f, 0.0f, matrix);
        RenderUtils.rotateQ(-80, 0.0f, 1.0f, 0.0f, matrix);
        // The second ring uses the same yaw and spin but the opposite 45 tilt, so the two rings
        // cross. Each rotation is reversed in the opposite order before popPose.
        RenderUtils.rotateQ(80, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.rotateQ(-45, 1.0f, 0.0f, 0.0f, matrix);
        RenderUtils.rotateQ(roll, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.renderRing(matrix, buf, 0.0,90.0F, sphere_size+sz, ht, 32, 240, 240, r, g, b, 1, ringtype);
        buf.endBatch(ringtype);
        RenderUtils.rotateQ(-roll, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.rotateQ(45, 1.0f, 0.0f, 0.0f, matrix);
        RenderUtils.rotateQ(-80, 0.0f, 1.0f, 0.0f, matrix);
        matrix.popPose();
    }

    public static void renderPyramid(PoseStack stack, MultiBufferSource.BufferSource buf, float r, float g, float b, float a, Identifier loc) {
        RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createTriangleRenderType(loc, 0));
        VertexConsumer bb = buf.getBuffer(type);
        Matrix4f m = stack.last().pose();
        int lx = 240;
        int ly = 240;

        // Four side faces share the apex (0,1,0) and meet a square base at y -1 whose corners sit
        // at x and z of ±1. The base face is not emitted, and every face carries the same three
        // UVs.
        bb.addVertex(m,0,1,0).setColor(r, g, b, a).setUv(0,0).setUv2(lx,ly);
        bb.addVertex(m,-1,-1,1).setColor(r, g, b, a).setUv(.5f,.5f).setUv2(lx,ly);
        bb.addVertex(m,1,-1,1).setColor(r, g, b, a).setUv(1,1).setUv2(lx,ly);

        bb.addVertex(m,0,1,0).setColor(r, g, b, a).setUv(0,0).setUv2(lx,ly);
        bb.addVertex(m,1,-1,1).setColor(r, g, b, a).setUv(.5f,.5f).setUv2(lx,ly);
        bb.addVertex(m,1,-1,-1).setColor(r, g, b, a).setUv(1,1).setUv2(lx,ly);

        bb.addVertex(m,0,1,0).setColor(r, g, b, a).setUv(0,0).setUv2(lx,ly);
        bb.addVertex(m,1,-1,-1).setColor(r, g, b, a).setUv(.5f,.5f).setUv2(lx,ly);
        bb.addVertex(m,-1,-1,-1).setColor(r, g, b, a).setUv(1,1).setUv2(lx,ly);

        bb.addVertex(m,0,1,0).setColor(r, g, b, a).setUv(0,0).setUv2(lx,ly);
        bb.addVertex(m,-1,-1,-1).setColor(r, g, b, a).setUv(.5f,.5f).setUv2(lx,ly);
        bb.addVertex(m,-1,-1,1).setColor(r, g, b, a).setUv(1,1).setUv2(lx,ly);
        buf.endBatch(type);
    }

    /**
     * Applies roll about Y, then pitch about X, then yaw about Y. Roll and yaw share the Y axis,
     * and the order matters because rotations do not commute.
     */
    public static void rotate(float yaw, float pitch, float roll, PoseStack matrix) {
        RenderUtils.rotateQ(roll, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.rotateQ(pitch, 1.0f, 0.0f, 0.0f, matrix);
        RenderUtils.rotateQ(yaw, 0.0f, 1.0f, 0.0f, matrix);
    }
}
