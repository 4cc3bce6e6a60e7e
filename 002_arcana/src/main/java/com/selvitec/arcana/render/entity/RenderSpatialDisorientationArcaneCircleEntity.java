/*
 * Draws a spell circle as a flat textured quad plus two stacks of culled rings, one below and one
 * above the quad. spatialRender walks the entities ClientProxy returns for the current level and
 * picks the circle entities near a target. It interpolates their positions and hands
 * camera-relative offsets to renderSpatial. renderSpatial sets translation, scale and rotation
 * inside its own push and pop, then calls renderAll, which writes into the given buffer source and
 * flushes after each shape. The renderer's own submit only passes through to the base class.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.SpatialDisorientationArcaneCircleEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.proxy.ClientProxy;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class RenderSpatialDisorientationArcaneCircleEntity extends EntityRenderer<SpatialDisorientationArcaneCircleEntity, DummyEntityRenderState> {

    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec","textures/block/arcane_circle_casting.png");
    private static final String BUILTIN_TEXT_SCOPE = "spatial_disorientation_arcane_circle_builtin_text";

    public RenderSpatialDisorientationArcaneCircleEntity(EntityRendererProvider.Context renderManager) {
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

    public static void renderSpatial(SpatialDisorientationArcaneCircleEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        matrix.pushPose();
        entity.getLife();
        float size = entity.getCircleSize();


        // Both yaws are folded into [0, 360). A drop of more than 300 from prev counts as a wrap
        // and lifts yaw by 360, and any smaller drop sets prev to yaw so the step is zero. The
        // result is yRotO plus partialTicks of that step.
        float yaw = ((entity.getYRot() % 360));
        float roll = entity.getRotationRoll();
        float pitch = entity.getRotationPitch();
        if(yaw<0)yaw+=360;
        float prev = ((entity.yRotO % 360));
        if(prev<0)prev+=360;

        if(prev-yaw>300)yaw+=360;

        if(prev-yaw<300&&prev-yaw>0)prev=yaw;

        yaw = (entity.yRotO + (partialTicks) * (yaw - prev));

        // Pose order is translate, uniform scale, roll about Y, pitch about X, then yaw about Y;
        // the yaw is worked out first, but only the order of these pose calls affects the result.
        matrix.translate(x, y, z);
        matrix.scale(size, size, size);
        RenderUtils.rotateQ(roll, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);
        RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);

        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
        renderAll(entity, matrix, buffer);

        matrix.popPose();

    }

    /**
     * Pushes no pose of its own, so the caller must already have placed, scaled and rotated the
     * stack. Only indices 0 to 3 of the colour array are read, so every shape here shares one
     * RGBA.
     */
    public static void renderAll(SpatialDisorientationArcaneCircleEntity entity, PoseStack matrix, MultiBufferSource.BufferSource buffer) {
        // This request passes true and is wrapped by wrapCullLayer; endBatch right after the four
        // vertices flushes the quad before any ring.
        RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                BUILTIN_TEXT_SCOPE,
                arcane_circle,
                0,
                true
        ));
        VertexConsumer ivertexbuilder = buffer.getBuffer(type);
        Matrix4f matrix4f = matrix.last().pose();
        int i = 240;
        int j = 240;
        float[] colors = entity.getColors();
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];
        ivertexbuilder.addVertex(matrix4f, -0.5F, 0.0F, -0.5F).setColor(r, g, b, a).setUv(0.0F, 0.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, -0.5F, 0.0F, 0.5F).setColor(r, g, b, a).setUv(0.0F, 1.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, 0.5F, 0.0F, 0.5F).setColor(r, g, b, a).setUv(1.0F, 1.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, 0.5F, 0.0F, -0.5F).setColor(r, g, b, a).setUv(1.0F, 0.0F).setUv2(i, j);
        buffer.endBatch(type);


        // The first stack has four levels, from h = -1.5 upward in steps of 0.3 to about -0.6.
        // Each level draws a ring and one twice its size at the same height and angle. Sizes run
        // about 0.8, 0.6, 0.4 and 0.2 (doubles 1.6 down to 0.4), angles run 0, 20, 40 and 60, and
        // range counts 0 to 7 over these eight rings.
        int range = 0;
        double h = -1.5;
        float angle2 = 0;
        float currentsize = 0.8f;
        float height = 0.125f;
        int sides = 128;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize * 2,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.3;
        angle2 += 20;
        currentsize -= 0.2f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize * 2,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.3;
        angle2 += 20;
        currentsize -= 0.2f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize * 2,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.3;
        angle2 += 20;
        currentsize -= 0.2f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize * 2,
                height, sides, i, j, r, g, b, a, range++));

        // The second stack restarts at h = 0 with single rings. Heights are 0, 0.3, 0.6, 0.9, 1.3,
        // 1.8 and 2.4; sizes are 0.7, 0.55, 0.4, 0.25, 0.1, 0.05 and 0.03; angles are 0, 20, 40,
        // 60, 75, 85 and 90. range continues from 8 to 14.
        h = 0;
        angle2 = 0;
        currentsize = 0.7f;
        height = 0.125f;
        sides = 128;

        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.3;
        angle2 += 20;
        currentsize -= 0.15f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.3;
        angle2 += 20;
        currentsize -= 0.15f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.3;
        angle2 += 20;
        currentsize -= 0.15f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.4;
        angle2 += 15;
        currentsize -= 0.15f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.5;
        angle2 += 10;
        currentsize -= 0.05f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
        h += 0.6;
        angle2 += 5;
        currentsize -= 0.02f;
        buffer.endBatch(RenderUtils.renderRingCull(matrix, buffer, h, angle2, currentsize,
                height, sides, i, j, r, g, b, a, range++));
    }

    /**
     * target only serves as the centre of the distance check. partialTicks is used both for the
     * position blend here and for renderSpatial's yaw interpolation.
     */
    public static void spatialRender(Entity target, PoseStack matrix, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        // The camera position is subtracted from each interpolated entity position, so
        // renderSpatial receives offsets from the camera.
        Vec3 cam = mc.gameRenderer.mainCamera().position();

        double cameraPosX = cam.x;
        double cameraPosY = cam.y;
        double cameraPosZ = cam.z;

        HashSet<Entity> effectEntities = ClientProxy.getAllEntities(Minecraft.getInstance().level);
        // Nothing is drawn when the lookup returns null or an empty set.
        if (effectEntities != null && effectEntities.size() > 0) {

            for (Entity entity : effectEntities) {
                // 16384 is 128 squared, so only circle entities within 128 units of the target are
                // drawn; all other entity types are skipped.
                if (entity instanceof SpatialDisorientationArcaneCircleEntity && entity.distanceToSqr(target) < 16384) {
                    SpatialDisorientationArcaneCircleEntity e = (SpatialDisorientationArcaneCircleEntity) entity;
                    // Position is blended between the previous tick (xo, yo, zo) and the current
                    // one by partialTicks.
                    double lx = e.xo + (e.getX() - e.xo) * partialTicks;
                    double ly = e.yo + (e.getY() - e.yo) * partialTicks;
                    double lz = e.zo + (e.getZ() - e.zo) * partialTicks;
                    float yaw = e.yRotO + (e.yRot - e.yRotO) * partialTicks;
                    RenderSpatialDisorientationArcaneCircleEntity.renderSpatial((SpatialDisorientationArcaneCircleEntity) entity, lx - cameraPosX, ly - cameraPosY, lz - cameraPosZ, matrix, partialTicks);
                }
            }

        }
    }

}
