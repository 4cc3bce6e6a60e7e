/*
 * Draws the area-of-effect arcane circle as one full-bright textured square. The static
 * renderAOECircle moves the pose to the given position and turns it by the entity's yaw and pitch,
 * each interpolated across the partial tick. It then scales the square by the circle size, tints
 * its corners with the entity's RGBA colors and flushes it at once through a render type built
 * when the class loads. The overrides return an empty state and defer to the base submit, so the
 * circle is drawn only when renderAOECircle is called.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.MysticStaffAOEArcaneCircleEntity;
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

public class RenderAOEArcaneCircleEntity extends EntityRenderer<MysticStaffAOEArcaneCircleEntity, DummyEntityRenderState> {

    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");
    private static final String BUILTIN_TEXT_SCOPE = "mystic_staff_aoe_arcane_circle_builtin_text";
    /**
     * Created once and shared by every call; the same object is later handed to endBatch, so both
     * calls refer to this one type.
     */
    static RenderType type = ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                    BUILTIN_TEXT_SCOPE,
                    arcane_circle,
                    0,
                    true
            )
    );


    public RenderAOEArcaneCircleEntity(EntityRendererProvider.Context renderManager){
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

    public static void renderAOECircle(MysticStaffAOEArcaneCircleEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        matrix.pushPose();
        matrix.translate(x, y, z);

        float size = entity.getCircleSize();

        float ryaw = 90 + entity.yRotO + (entity.yRot - entity.yRotO) * partialTicks;
        float rpitch = 135 - entity.xRotO + (entity.xRot - entity.xRotO) * partialTicks;
        // Each angle is interpolated from yRotO to yRot: yRotO 10 and yRot 20 at partialTicks 0.5
        // give 15, so yRotate is 75.
        float yRotate = 90 - entity.yRotO - (entity.yRot - entity.yRotO) * partialTicks;
        float pRotate = 90 + entity.xRotO + (entity.xRot - entity.xRotO) * partialTicks;

        RenderUtils.rotateQ(yRotate ,0,1,0, matrix);
        RenderUtils.rotateQ(pRotate ,0,0,1, matrix);
        // Uniform scale applied after the rotations, so the unit square's side becomes size units.
        matrix.scale(size, size, size);


        // 240 on both lightmap axes is the top block and sky light, so the circle is not darkened
        // by its surroundings.
        int lightmapX = 240;
        int lightmapY = 240;
        // Indices 0 to 3 are read as red, green, blue and alpha, so the array needs at least four
        // entries.
        float[] colors = entity.getColors();
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];



        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        VertexConsumer bb = buf.getBuffer(type);

        PoseStack.Pose pose = matrix.last();
        Matrix4f m = pose.pose();

        // Flat quad in the XZ plane
        bb
                .addVertex(m, -0.5f, 0f, -0.5f)
                .setColor(r,g,b,a)
                .setUv(0, 0)
                .setUv2(lightmapX, lightmapY);
        bb
                .addVertex(m, -0.5f, 0f,  0.5f)
                .setColor(r,g,b,a)
                .setUv(0, 1)
                .setUv2(lightmapX, lightmapY);
        bb
                .addVertex(m,  0.5f, 0f,  0.5f)
                .setColor(r,g,b,a)
                .setUv(1, 1)
                .setUv2(lightmapX, lightmapY);
        bb
                .addVertex(m,  0.5f, 0f, -0.5f)
                .setColor(r,g,b,a)
                .setUv(1, 0)
                .setUv2(lightmapX, lightmapY);






        // Flushes this type's vertices right away; addVertex has already applied m, so popping the
        // pose afterwards does not move them.
        buf.endBatch(type);
        matrix.popPose();
    }

}
