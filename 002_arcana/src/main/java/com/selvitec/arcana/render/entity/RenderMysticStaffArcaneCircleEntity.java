/*
 * Draws the mystic staff's arcane circle as one textured square in its local XZ plane, optionally
 * with a two-layer beam. The renderer's submit is empty, so drawing runs through the static
 * renderCircle. renderCircle grows the circle in over its first loadUpTime ticks, interpolates yaw
 * across the 0/360 wrap, and orients the circle by roll, pitch and yaw before emitting and
 * flushing the quad. When the entity has a beam, it passes the pose, colour and beam extents to
 * renderBeamSegment, which draws a white core ring and a coloured glow ring and then restores its
 * rotation.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.MysticStaffArcaneCircleEntity;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.MysticStaff;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.tile.RenderLastRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class RenderMysticStaffArcaneCircleEntity extends EntityRenderer<MysticStaffArcaneCircleEntity, RenderLastRenderState> {
    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");
    private static final String BUILTIN_TEXT_SCOPE = "mystic_staff_arcane_circle_builtin_text";
    /**
     * Ticks over which the circle grows from zero to full size.
     */
    public static final int loadUpTime = 20;

    public RenderMysticStaffArcaneCircleEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public RenderLastRenderState createRenderState() {
        return new RenderLastRenderState();
    }

    @Override
    public void submit(RenderLastRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
    }

    @SuppressWarnings("deprecation")
    public static void renderCircle(MysticStaffArcaneCircleEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        matrix.pushPose();
        matrix.translate(x, y, z);

        int life = entity.getLife();
        float size = entity.getCircleSize();
        float yaw = entity.yRot % 360.0f;
        float roll = entity.getRotationRoll();
        float pitch = entity.getRotationPitch();
        boolean renderBeam = entity.hasBeam();

        // Linear grow-in: life 5, partialTicks 0.5, loadUpTime 20 and size 4 give 5.5 / 20 * 4 =
        // 1.1.
        if (life < loadUpTime) size = (life + partialTicks) / loadUpTime * size;
        // Both angles are brought into 0 to 360, so a jump across the wrap shows as a gap over
        // 300, and yaw is then shifted by 360 to close it. For example, previous 350 and current
        // 10 make yaw 370, a step of 20.
        if (yaw < 0) yaw += 360.0f;
        float prevYaw = entity.yRotO % 360.0F;
        if (prevYaw < 0) prevYaw += 360.0f;
        if ((prevYaw - yaw) > 300) yaw += 360.0f;
        else if ((yaw - prevYaw) > 300) yaw -= 360.0f;
        // When yaw fell by less than 300, prevYaw is set to yaw, so the step is zero and the
        // result below is just yRotO. The step is added to the raw yRotO, not to the normalised
        // prevYaw.
        if ((prevYaw - yaw) < 300 && (prevYaw - yaw) > 0) prevYaw = yaw;
        yaw = entity.yRotO + partialTicks * (yaw - prevYaw);

        matrix.scale(size, size, size);
        RenderUtils.rotateQ(roll, 0.0f, 1.0f, 0.0f, matrix);
        RenderUtils.rotateQ(pitch, 1.0f, 0.0f, 0.0f, matrix);
        RenderUtils.rotateQ(yaw, 0.0f, 1.0f, 0.0f, matrix);

        RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                BUILTIN_TEXT_SCOPE,
                arcane_circle,
                0,
                true
        ));
        int lightmapX = 240;
        int lightmapY = 240;
        float[] colors = entity.getColors();
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        VertexConsumer bb = buf.getBuffer(type);
        Matrix4f m = matrix.last().pose();

        // A unit square centred on the origin in the XZ plane at y 0, scaled by size, with UVs
        // mapping the whole texture corner to corner.
        bb.addVertex(m, -0.5F, 0.0f, -0.5F)
                .setColor(r, g, b, a)
                .setUv(0, 0)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, -0.5F, 0.0f, 0.5F)
                .setColor(r, g, b, a)
                .setUv(0, 1)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.0f, 0.5F)
                .setColor(r, g, b, a)
                .setUv(1, 1)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.0f, -0.5F)
                .setColor(r, g, b, a)
                .setUv(1, 0)
                .setUv2(lightmapX, lightmapY);
        buf.endBatch(type);

        if (renderBeam) {
            float beamSize = MysticStaff.getBeamSize(entity, partialTicks);
            // Undoes the circle scale so the beam radius is in block units; the two translates
            // together move the beam origin 0.5 down.
            matrix.scale(1/size, 1/size, 1/size);
            matrix.translate(-0.5f, -0.5f, -0.5f);
            // A low green value is raised only for the beam colour, so 0.1 becomes 0.43; the
            // circle has already been drawn with the original value.
            if (g < 0.26f) g += 0.33f;
            matrix.translate(0.5f, 0f, 0.5f);
            // Offset and length are truncated to whole numbers, and the glow radius is 0.2 larger
            // than the core.
            renderBeamSegment(matrix, buf, (int) entity.getBeamOffset(), (int) entity.getBeamLength(), beamSize, beamSize + 0.2, r, g, b);
        }
        matrix.popPose();
    }

    @SuppressWarnings("deprecation")
    public static void renderBeamSegment(PoseStack matrix, MultiBufferSource.BufferSource buf, int yOffset, int height, double beamRadius, double glowRadius, float r, float g, float b) {
        RenderType beamtype1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBeamRenderType(beam, 0));
        RenderType beamtype2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBeamRenderType(beam, 1));
        // Turns the frame about X for both rings; the matching -180 at the end restores the
        // caller's pose.
        RenderUtils.rotateQ(180.0f, 1, 0, 0, matrix);
        int lightmapX = 240;
        int lightmapY = 240;
        // Core ring: its radius is 0.1 below beamRadius, clamped at zero, drawn in near-opaque
        // white on layer 0. It is flushed before the glow so the two layers are drawn in order.
        RenderUtils.renderRing(matrix, buf, -yOffset, 90F, (float) Math.max(0, beamRadius-0.1f), height, 64, lightmapX, lightmapY, 1, 1, 1, 0.99f, beamtype1);
        buf.endBatch(beamtype1);

        // Glow ring in the circle's colour at alpha 0.3 on layer 1.
        RenderUtils.renderRing(matrix, buf, -yOffset, 90F, (float) glowRadius, height, 64, lightmapX, lightmapY, r, g, b, 0.3f, beamtype2);
        buf.endBatch(beamtype2);
        RenderUtils.rotateQ(-180.0f, 1, 0, 0, matrix);
    }
}
