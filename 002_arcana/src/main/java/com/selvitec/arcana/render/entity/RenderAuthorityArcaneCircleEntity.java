/*
 * Draws the authority arcane circle as a full-bright textured square plus a ring. renderAuthority
 * normalizes the entity's current and previous yaw into 0 to 360, corrects for wrap-around and
 * interpolates across the partial tick. It then translates, scales and turns the pose by roll,
 * pitch and that yaw before emitting the square and ring in the entity's RGBA colors. The square's
 * render type is built once at class load and flushed at the end. The overrides return an empty
 * state and defer to the base submit.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.AuthorityArcaneCircleEntity;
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

public class RenderAuthorityArcaneCircleEntity extends EntityRenderer<AuthorityArcaneCircleEntity, DummyEntityRenderState> {

    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");
    private static final String BUILTIN_TEXT_SCOPE = "authority_arcane_circle_builtin_text";
    /**
     * Unlike the area-of-effect circle's type, this one passes false as the last flag and is not
     * wrapped by wrapCullLayer.
     */
    static RenderType type = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, arcane_circle, 0, false);

    public RenderAuthorityArcaneCircleEntity(EntityRendererProvider.Context renderManager) {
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

    public static void renderAuthority(AuthorityArcaneCircleEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        float life = entity.getLife();
        float size = entity.getCircleSize();
        float yaw = entity.yRot % 360;
        float roll = entity.getRotationRoll();
        float pitch = entity.getRotationPitch();

        // Java's % keeps the sign of the dividend, so -30 % 360 is -30; adding 360 turns it into
        // 330.
        if (yaw < 0) {
            yaw += 360;
        }
        float prevYaw = entity.yRotO % 360;
        if (prevYaw < 0) {
            prevYaw += 360;
        }
        // A drop of more than 300 degrees is read as wrapping past 360. Previous 350 and current 5
        // make yaw 365, a step of +15. A rise of more than 300 is a wrap back past 0.
        if (prevYaw - yaw > 300) {
            yaw += 360;
        } else if (yaw - prevYaw > 300) {
            yaw -= 360;
        }
        // A backward step of less than 300 degrees is dropped by setting prevYaw to yaw. Previous
        // 100 and current 90 give a step of 0, so the circle does not turn back.
        if (prevYaw - yaw < 300 && prevYaw - yaw > 0) {
            prevYaw = yaw;
        }
        // The step is added to the raw yRotO, not the normalized prevYaw: yRotO 350, yRot 5 and
        // partialTicks 0.5 give 350 + 7.5 = 357.5.
        yaw = entity.yRotO + partialTicks * (yaw - prevYaw);

        matrix.pushPose();
        matrix.translate(x, y, z);
        // A uniform scale commutes with the rotations, so applying it first gives the same result
        // as scaling after them.
        matrix.scale(size, size, size);
        RenderUtils.rotateQ(roll, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);
        RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);


        int lightmapX = 240;
        int lightmapY = 240;
        float[] colors = entity.getColors();
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];



        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
        VertexConsumer bb = buffer.getBuffer(type);

        PoseStack.Pose pose = matrix.last();
        Matrix4f m = pose.pose();

        // Flat quad in the XZ plane
        bb.addVertex(m, -0.5f, 0f, -0.5f)
                .setColor(r,g,b,a)
                .setUv(0, 0)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, -0.5f, 0f,  0.5f)
                .setColor(r,g,b,a)
                .setUv(0, 1)
                .setUv2(lightmapX, lightmapY);
        bb .addVertex(m,  0.5f, 0f,  0.5f)
                .setColor(r,g,b,a)
                .setUv(1, 1)
                .setUv2(lightmapX, lightmapY);
        bb .addVertex(m,  0.5f, 0f, -0.5f)
                .setColor(r,g,b,a)
                .setUv(1, 0)
                .setUv2(lightmapX, lightmapY);





        float height = 0.125f;
        float space = (height/4f);
        // 0.5 + 0.03125 puts the ring 0.03125 beyond the square's half-width of 0.5, in the same
        // scaled units.
        float ringsize = 0.5f + space;
        float flatness = 10f;
        double yOffset = ((height + space) * Math.sin(flatness));
        double yy = 0;
        float innersizeOffset = 0.2f;

        RenderUtils.renderRing(matrix, buffer, yy, 0, ringsize, height, 128, lightmapX, lightmapY, r, g, b, a, 0);

        buffer.endBatch(type);
        matrix.popPose();
    }

}
