/*
 * Renders the isle spire in two ways: the registered renderer draws a standalone model looked up
 * during state extraction, and the static renderIsleSpire draws rune spirals around a
 * camera-relative position. The spiral pass interpolates the yaw from py to yy with wrap-around
 * handling and applies roll and pitch. It then draws one spiral geometry four times, 90 degrees
 * apart, in a first colour. After that it draws six copies, 60 degrees apart, in a second colour
 * under extra yaw. Each draw is flushed with endBatch on the same render type.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.IsleSpireEntity;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.ArcanaGeometry;
import com.selvitec.arcana.render.geometry.SpiralGeometry;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.geometry.QuadCollection;

public class RenderIsleSpireEntity extends EntityRenderer<IsleSpireEntity, RenderIsleSpireEntity.IsleSpireRenderState> {
    public RenderIsleSpireEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }
    @Override
    public IsleSpireRenderState createRenderState() {
        return new IsleSpireRenderState();
    }

    @Override
    public void extractRenderState(IsleSpireEntity entity, IsleSpireRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // The model is resolved here, so submit only reads it from the state.
        state.model = StandaloneModelKey.lookup(RenderBaseItem.isle_spire.key);
    }

    @Override
    public void submit(IsleSpireRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
            // The net scale is 3 * 0.4 = 1.2. Turning 45 degrees about z around the translation
            // moves the model 0.1875 (in the 3x frame) diagonally in x and y, then restores its
            // orientation.
            poseStack.pushPose();
            poseStack.scale(3f,3f,3f);
            RenderUtils.rotateQ(45,0,0,1, poseStack);
            poseStack.translate(0,0.1875f,0f);
            RenderUtils.rotateQ(-45,0,0,1, poseStack);
            poseStack.scale(0.4f,0.4f,0.4f);
            RenderBaseItem.render(state.model,  poseStack, submitNodeCollector, null, true);
            poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    /**
     * Scope name for the runes render type; all ten spiral draws share the one type built from it.
     */
    private static final String WORLD_RUNES_SCOPE = "isle_spire_entity_runes";
    /**
     * x, y and z are relative to the camera, and the pose stack is restored on return. yy and py
     * are read as the current and previous yaw.
     */
    public static void renderIsleSpire(IsleSpireEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        matrix.pushPose();
        matrix.translate(x, y, z);

        float yaw = entity.yy%360f;
        float roll = entity.getRotationRoll();
        float pitch = entity.getRotationPitch();

        // % keeps the sign, so negative yaws are moved into 0-360.
        if (yaw < 0){yaw+=360f;}

        float prevYaw = entity.py%360f;
        if (prevYaw < 0){prevYaw+=360f;}

        //handle wrap-around between previous and current yaw
        if(prevYaw-yaw>300){
            yaw+= 360f;
        }
        if(prevYaw-yaw<300 && prevYaw-yaw>0){
            prevYaw = yaw;
        }

        // The delta is added to the raw previous yaw: py 355 with a step of 10 and partialTicks
        // 0.5 gives 360.
        yaw = entity.py + partialTicks*(yaw-prevYaw);

        matrix.pushPose();
        matrix.scale(3f,3f,3f);
        RenderUtils.rotateQ(45,0,0,1, matrix);
        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
                matrix.popPose();

        // Roll about y and pitch about x come before the yaw, so the spin happens inside the
        // tilted frame.
        RenderUtils.rotateQ(roll,0,1,0, matrix);
        RenderUtils.rotateQ(pitch,1,0,0, matrix);

        RenderUtils.rotateQ(-yaw,0,1,0, matrix);
        float ring = 90;

        float size = 60;
        RenderType runes1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(WORLD_RUNES_SCOPE,RenderUtils.runes, 0));

        float h = 2.5f;
        float radius = (size / 3);
        float[] colors = {191/255f, 241/255f, 251/255f, 1f};
        // One geometry object is reused for every draw, and setColor below changes it for all
        // later renders.
        ArcanaGeometry spiral1 = new SpiralGeometry(ring - 20f, radius, h).setColor(colors).setType(runes1);
        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        RenderUtils.rotateQ(90,0,1,0, matrix);
        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        RenderUtils.rotateQ(90,0,1,0, matrix);


        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        RenderUtils.rotateQ(90,0,1,0, matrix);
        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);


        float[] glowColors = {1f, 245/255f, 155/255f, 1f};
        spiral1.setColor(glowColors);
        float mult = 1.1f;
        // newyaw interpolates 1.1 times the yaw without the wrap handling above. Together with the
        // earlier -yaw and the 270 degrees already turned, these rotations make the second set
        // turn about 3.1 times the yaw.
        float newyaw = mult * entity.py + partialTicks*(mult*entity.yy - mult*entity.py);
        RenderUtils.rotateQ(-yaw,0,1,0, matrix);
        RenderUtils.rotateQ(-newyaw,0,1,0, matrix);

        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        // Five 60-degree steps after the first draw place six copies evenly around the circle.
        RenderUtils.rotateQ(-60 ,0,1,0, matrix);

        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        RenderUtils.rotateQ(-60 ,0,1,0, matrix);

        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        RenderUtils.rotateQ(-60 ,0,1,0, matrix);

        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        RenderUtils.rotateQ(-60 ,0,1,0, matrix);

        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);

        RenderUtils.rotateQ(-60 ,0,1,0, matrix);

        spiral1.render(matrix, buffer);
        buffer.endBatch(runes1);
        matrix.popPose();
    }

    /**
     * Carries the model quads from extractRenderState to submit.
     */
    public static class IsleSpireRenderState extends DummyEntityRenderState {
        public QuadCollection model;
    }


}
