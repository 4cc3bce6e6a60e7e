/*
 * Draws a spell circle as a flat textured quad topped by a stack of coloured rings, all from a
 * static method that takes an entity, a position and a pose stack; the renderer's own submit only
 * passes through to the base class. renderSevenfoldBloom places, scales and rotates the pose once
 * and draws the base quad. It then alternates ring draws with extra turns about Y and a second
 * quad, flushing the shared buffer source after every shape. Colours come from the entity's colour
 * array: indices 0 to 3 are the primary RGBA and 4 to 6 the secondary RGB.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.SevenfoldBloomArcaneCircleEntity;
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

public class RenderSevenfoldBloomArcaneCircleEntity extends EntityRenderer<SevenfoldBloomArcaneCircleEntity, DummyEntityRenderState> {

    /**
     * Texture for both flat quads; the base quad requests it with index 0 and the upper quad with
     * index 1, both under the same scope string.
     */
    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec","textures/block/arcane_circle_casting.png");
    private static final String BUILTIN_TEXT_SCOPE = "sevenfold_bloom_arcane_circle_builtin_text";

    public RenderSevenfoldBloomArcaneCircleEntity(EntityRendererProvider.Context renderManager) {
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
     * Draws in unit space scaled by getCircleSize, so a size of 2 makes the base quad span 2
     * units. The push and pop bracket the whole method, so the caller's pose is unchanged
     * afterwards.
     */
    public static void renderSevenfoldBloom(SevenfoldBloomArcaneCircleEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        matrix.pushPose();
        matrix.translate(x, y, z);

        entity.getLife();
        float size = entity.getCircleSize();
        

        matrix.scale(size, size, size);
        float yaw = ((entity.getYRot() % 360));
        float roll = entity.getRotationRoll();
        float pitch = entity.getRotationPitch();
        // Both yaws are folded into [0, 360) so they can be compared directly.
        if(yaw<0)yaw+=360;
        float prev = ((entity.yRotO % 360));
        if(prev<0)prev+=360;

        // A drop of more than 300 from prev is read as a wrap past 360: prev 355 and yaw 5 give
        // yaw 365 and a step of +10.
        if(prev-yaw>300)yaw+=360;

        // A smaller drop sets prev to yaw: prev 10 and yaw 5 give a step of 0, so the result below
        // is just yRotO.
        if(prev-yaw<300&&prev-yaw>0)prev=yaw;

        // Interpolation starts from the raw yRotO, not the folded prev, and adds partialTicks of
        // the step worked out above.
        yaw = (entity.yRotO + (partialTicks) * (yaw - prev));
        // Roll and yaw both turn about Y, with pitch about X between them, so yaw spins the circle
        // within the tilted plane.
        RenderUtils.rotateQ(roll, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);
        RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);

        // The same value goes into both lightmap coordinates (setUv2) of every vertex here, so
        // lighting never varies with the world.
        int i = 240;
        int j = 240;
        // Needs at least seven entries, since indices 4 to 6 are read below.
        float[] colors = entity.getColors();
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];

        // secondary color, drawn with the primary alpha
        float pr = colors[4];
        float pg = colors[5];
        float pb = colors[6];
        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();

        RenderType type = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                BUILTIN_TEXT_SCOPE,
                arcane_circle,
                0,
                false
        );
        VertexConsumer ivertexbuilder = buffer.getBuffer(type);
        Matrix4f matrix4f = matrix.last().pose();
        // The four corners of a unit square on y = 0, with UVs covering the whole texture once;
        // endBatch right after flushes the quad before any ring is drawn.
        ivertexbuilder.addVertex(matrix4f, -0.5F, 0.0F, -0.5F).setColor(pr, pg, pb, a).setUv(0.0F, 0.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, -0.5F, 0.0F, 0.5F).setColor(pr, pg, pb, a).setUv(0.0F, 1.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, 0.5F, 0.0F, 0.5F).setColor(pr, pg, pb, a).setUv(1.0F, 1.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, 0.5F, 0.0F, -0.5F).setColor(pr, pg, pb, a).setUv(1.0F, 0.0F).setUv2(i, j);
        buffer.endBatch(type);

        // grow is a quarter of height (0.03125), so the first ring's size is 0.5 + 0.03125 =
        // 0.53125.
        float height = 0.125f;
        float max = 0.5f;
        float grow = height / 4;
        float currentsize = max + grow;
        float angle = 10;
        // Math.sin reads its argument in radians, so h = 0.15625 * sin(10) ≈ 0.15625 * -0.544 ≈
        // -0.085, and each currenth += h moves the next level by that amount.
        double h = (height + grow) * Math.sin((angle));
        float currenth = 0;
        float angle2 = angle;
        float innerSizeYOffset = 0.2f;
        int range = 0;


        // The first ring sits at height 0 with angle 18 (10 * 1.8). range++ gives each ring call a
        // running index, 0 here up to 8 for the last ring.
        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2 * 1.8f, currentsize, height, 128, i, j, pr, pg, pb, a, range++));


        // Size steps by 0.125 + 0.03125 + 0.08 = 0.23625 here and again before the third pair,
        // then by 0.15625 and finally by 0.1875. That gives outer sizes 0.7675, 1.00375, 1.16 and
        // 1.3475 for the four ring pairs.
        currentsize += height + grow + 0.08;
        angle2 += angle;
        currenth += h;


        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize, height, 128, i, j, pr, pg, pb, a, range++));

        // Each pair puts an inner ring 0.2 smaller, in the primary colour, at the same height and
        // angle as the outer ring in the secondary colour.
        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize - innerSizeYOffset, height, 128, i, j, r, g, b, a, range++));

        // Two -yaw turns plus 15 leave everything drawn after this turned by 15 - 2 * yaw about Y
        // relative to the first rings.
        RenderUtils.rotateQ(-yaw, 0, 1, 0, matrix);

        RenderUtils.rotateQ(-yaw, 0, 1, 0, matrix);

        RenderUtils.rotateQ(15, 0, 1, 0, matrix);


        RenderType _type = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                BUILTIN_TEXT_SCOPE,
                arcane_circle,
                1,
                false
        );
        // The top pose is re-read because the rotations above changed it; this quad is raised to
        // currenth, one h step, and uses the primary colour.
        ivertexbuilder = buffer.getBuffer(_type);
        matrix4f = matrix.last().pose();
        ivertexbuilder.addVertex(matrix4f, -0.5F, currenth, -0.5F).setColor(r, g, b, a).setUv(0.0F, 0.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, -0.5F, currenth, 0.5F).setColor(r, g, b, a).setUv(0.0F, 1.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, 0.5F, currenth, 0.5F).setColor(r, g, b, a).setUv(1.0F, 1.0F).setUv2(i, j);
        ivertexbuilder.addVertex(matrix4f, 0.5F, currenth, -0.5F).setColor(r, g, b, a).setUv(1.0F, 0.0F).setUv2(i, j);
        buffer.endBatch(_type);

        // A further 15 about Y comes before each remaining ring pair, so each pair is offset 15
        // more than the one before.
        RenderUtils.rotateQ(15, 0, 1, 0, matrix);

        currentsize += height + grow + 0.08;
        angle2 += angle;
        currenth += h;


        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize, height, 128, i, j, pr, pg, pb, a, range++));

        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize - innerSizeYOffset, height, 128, i, j, r, g, b, a, range++));

        RenderUtils.rotateQ(15, 0, 1, 0, matrix);

        currentsize += height + grow;
        angle2 += angle;
        currenth += h;


        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize, height, 128, i, j, pr, pg, pb, a, range++));

        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize - innerSizeYOffset, height, 128, i, j, r, g, b, a, range++));

        RenderUtils.rotateQ(15, 0, 1, 0, matrix);

        // The last step doubles both grow and h, so the final pair moves by 2h in height and
        // 0.1875 in size.
        currentsize += height + grow * 2;
        angle2 += angle;
        currenth += (h * 2);



        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize, height, 128, i, j, pr, pg, pb, a, range++));
        buffer.endBatch(RenderUtils.renderRing(matrix, buffer, currenth, angle2, currentsize -innerSizeYOffset, height, 128, i, j, r, g, b, a, range++));



        matrix.popPose();
    }


}
