/*
 * Draws a butterfly as two mirrored wings, each a stack of seven textured quads: a black base
 * layer and six layers tinted by the entity's colours. On the state-based path, extractRenderState
 * copies visibility, interpolated flap angle, size, yaw, pitch and the colour table into a
 * ButterflyRenderState, and submit queues the geometry through the SubmitNodeCollector. A second
 * path (render, with the entity-based drawWing and drawTexture) reads the entity directly and
 * writes vertices into ArcanaRenderBuffers right away. Both paths apply the same scale and
 * rotation sequence and use calcPartialYaw to interpolate heading the short way round the circle.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.butterfly.ButterflyEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class RenderButterfly extends EntityRenderer<ButterflyEntity, RenderButterfly.ButterflyRenderState> {
    /**
     * One texture per wing layer: butterfly1 is always drawn black, and butterfly2 to butterfly7
     * are tinted with colour slots 0 to 5 in that order.
     */
    private static final Identifier butterfly1 = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/butterfly1.png");
    private static final Identifier butterfly2 = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/butterfly2.png");
    private static final Identifier butterfly3 = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/butterfly3.png");
    private static final Identifier butterfly4 = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/butterfly4.png");
    private static final Identifier butterfly5 = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/butterfly5.png");
    private static final Identifier butterfly6 = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/butterfly6.png");
    private static final Identifier butterfly7 = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/butterfly7.png");

    private static final String BUILTIN_TEXT_SCOPE = "butterfly_entity";
    /**
     * Each wing layer gets its own static RenderType, built once under the shared scope name, so
     * no render types are created during a frame.
     */
    private static final RenderType b1 = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, butterfly1, 0, true);
    private static final RenderType b2 = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, butterfly2, 0, true);
    private static final RenderType b3 = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, butterfly3, 0, true);
    private static final RenderType b4 = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, butterfly4, 0, true);
    private static final RenderType b5 = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, butterfly5, 0, true);
    private static final RenderType b6 = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, butterfly6, 0, true);
    private static final RenderType b7 = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, butterfly7, 0, true);

    public RenderButterfly(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
    }

    @Override
    public ButterflyRenderState createRenderState() {
        return new ButterflyRenderState();
    }

    @Override
    public void extractRenderState(ButterflyEntity entity, ButterflyRenderState state, float partialTicks) {
        // The base class fills its part of the state first; the fields set below are the
        // butterfly-specific additions.
        super.extractRenderState(entity, state, partialTicks);
        // Visible if the config flag lets everyone see butterflies, or if the local player is the
        // caster. A null caster UUID makes equals return false, so then only the flag can make it
        // visible.
        state.visible = MTConfig.BUTTERFLY_EFFECT_VISIBLE_TO_OTHERS
                || (Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(entity.getCasterUUID()));
		// Linear interpolation of the flap angle between ticks, e.g. prevangle 10, angle 30,
		// partialTicks 0.25 gives 10 + 0.25 * 20 = 15.
		state.angle = (entity.prevangle + partialTicks * (entity.angle - entity.prevangle));
		state.size = entity.getSize();
		// Yaw goes through calcPartialYaw so that a wrap from 350 to 10 turns 20 degrees rather
		// than spinning back 340. Pitch is taken unsmoothed.
		state.yaw = calcPartialYaw(entity.yRot, entity.yRotO, partialTicks);
		state.pitch = entity.xRot;
        // Copies component by component into the state's own fixed 6x3 array, so the state never
        // shares the entity's array. Only the first six colour rows are read.
        for (int i = 0; i < state.colors.length; i++) {
            state.colors[i][0] = entity.colors[i][0];
            state.colors[i][1] = entity.colors[i][1];
            state.colors[i][2] = entity.colors[i][2];
        }
    }

    @Override
    public void submit(ButterflyRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        // When hidden, no wing geometry is queued, but super.submit still runs for the base
        // renderer's own output.
        if (state.visible) {
            poseStack.pushPose();
            // The order matters: uniform scale, then heading about Y, pitch about X, and flap
            // about Z, so the flap hinges in the already turned and tilted frame.
            poseStack.scale(state.size, state.size, state.size);
    		RenderUtils.rotateQ(state.yaw, 0, 1, 0, poseStack);
    		RenderUtils.rotateQ(state.pitch, 1, 0, 0, poseStack);
    		RenderUtils.rotateQ(state.angle, 0, 0, 1, poseStack);
            drawWing(state, poseStack, submitNodeCollector, 0);
            // mirror the first wing for the second one
            RenderUtils.rotateQ(180 - 2 * state.angle, 0, 0, 1, poseStack);
            drawWing(state, poseStack, submitNodeCollector, 0);
            poseStack.popPose();
        }
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

     public void render(ButterflyEntity entityIn, float entityYaw, float partialTicks, PoseStack matrix, MultiBufferSource buf, int packedLightIn) {
         // Same visibility rule as extractRenderState, with an explicit null check on the caster
         // UUID.
         boolean isCaster = (entityIn.getCasterUUID() != null
                 && Minecraft.getInstance().player != null
                 && Minecraft.getInstance().player.getUUID().equals(entityIn.getCasterUUID()));     
         if (MTConfig.BUTTERFLY_EFFECT_VISIBLE_TO_OTHERS || isCaster) {
             matrix.pushPose();
     
             // Computes angle, size and yaw the same way extractRenderState does, but reads them
             // straight from the entity at draw time.
             float angle = entityIn.prevangle + partialTicks * (entityIn.angle - entityIn.prevangle);
             float size = entityIn.getSize();
             float yaw = calcPartialYaw(entityIn.yRot, entityIn.yRotO, partialTicks);
             
             matrix.scale(size, size, size);
             RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);
             RenderUtils.rotateQ(entityIn.xRot, 1, 0, 0, matrix);
             RenderUtils.rotateQ(angle, 0, 0, 1, matrix);
             drawWing(entityIn, matrix, 0);
             // Same mirroring step as in submit: the second wing ends at 180 - angle.
             RenderUtils.rotateQ(180 - 2 * angle, 0, 0, 1, matrix);
             drawWing(entityIn, matrix, 0);
             matrix.popPose();
         }
    }
     
     /**
      * Draws one wing as seven stacked quads from the entity's colours. Channels are divided by
      * 255, so colour values are expected on a 0 to 255 scale. With m = 0, as both callers pass,
      * every layer lies in the plane y = 0.
      */
     private void drawWing(ButterflyEntity e, PoseStack matrix, float m) {
            drawTexture(m*0,            matrix, 0,                          0,                          0,                          1, b1);
            drawTexture(m*0.001f,       matrix, e.colors[0][0]/255.0f,      e.colors[0][1]/255.0f,      e.colors[0][2]/255.0f,      1, b2);
            drawTexture(m*0.001f,       matrix, e.colors[1][0]/255.0f,      e.colors[1][1]/255.0f,      e.colors[1][2]/255.0f,      1, b3);
            drawTexture(m*0.001f,       matrix, e.colors[2][0]/255.0f,      e.colors[2][1]/255.0f,      e.colors[2][2]/255.0f,      1, b4);
            drawTexture(m*0.001f,       matrix, e.colors[3][0]/255.0f,      e.colors[3][1]/255.0f,      e.colors[3][2]/255.0f,      1, b5);
            drawTexture(m*0.001f,       matrix, e.colors[4][0]/255.0f,      e.colors[4][1]/255.0f,      e.colors[4][2]/255.0f,      1, b6);
            drawTexture(m*0.001f,       matrix, e.colors[5][0]/255.0f,      e.colors[5][1]/255.0f,      e.colors[5][2]/255.0f,      1, b7);
            
     }

     /**
      * Writes one unit quad straight into the shared buffer source. Then conditionalBatchEnder
      * receives the type and buffer, and it decides whether that batch is flushed now.
      */
     private void drawTexture(float cy, PoseStack matrix, float r, float g, float b, float a, RenderType type) {
                    int lightmapX = 240;
                    int lightmapY = 240;
                    Matrix4f positionMatrix = matrix.last().pose();
                    MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
                    VertexConsumer bb = buffer.getBuffer(type);
                    // The quad spans x and z from 0 to 1 at height cy, with UVs reversed on both
                    // axes, so corner (0,0) samples texel (1,1). Lightmap coordinates of 240 on
                    // both axes light the wing at full brightness whatever the world light.
                    bb.addVertex(positionMatrix, 0, cy, 0).setColor(r, g, b, a).setUv(1.0f, 1.0f).setUv2(lightmapX, lightmapY);
                    bb.addVertex(positionMatrix, 0, cy, 1).setColor(r, g, b, a).setUv(1.0f, 0.0f).setUv2(lightmapX, lightmapY);
                    bb.addVertex(positionMatrix, 1, cy, 1).setColor(r, g, b, a).setUv(0.0f, 0.0f).setUv2(lightmapX, lightmapY);
                    bb.addVertex(positionMatrix, 1, cy, 0).setColor(r, g, b, a).setUv(0.0f, 1.0f).setUv2(lightmapX, lightmapY);
                    RenderUtils.conditionalBatchEnder(type, buffer);
     }

    /**
     * State-based counterpart of the entity drawWing: the same seven layers, with tints read from
     * the copied state colours.
     */
    private static void drawWing(ButterflyRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, float m) {
        drawTexture(m*0,            matrix, submitNodeCollector, 0,                                0,                                0,                                    1, b1);
        drawTexture(m*0.001f,       matrix, submitNodeCollector, state.colors[0][0]/255.0f,        state.colors[0][1]/255.0f,        state.colors[0][2]/255.0f,            1, b2);
        drawTexture(m*0.001f,       matrix, submitNodeCollector, state.colors[1][0]/255.0f,        state.colors[1][1]/255.0f,        state.colors[1][2]/255.0f,            1, b3);
        drawTexture(m*0.001f,       matrix, submitNodeCollector, state.colors[2][0]/255.0f,        state.colors[2][1]/255.0f,        state.colors[2][2]/255.0f,            1, b4);
        drawTexture(m*0.001f,       matrix, submitNodeCollector, state.colors[3][0]/255.0f,        state.colors[3][1]/255.0f,        state.colors[3][2]/255.0f,            1, b5);
        drawTexture(m*0.001f,       matrix, submitNodeCollector, state.colors[4][0]/255.0f,        state.colors[4][1]/255.0f,        state.colors[4][2]/255.0f,            1, b6);
        drawTexture(m*0.001f,       matrix, submitNodeCollector, state.colors[5][0]/255.0f,        state.colors[5][1]/255.0f,        state.colors[5][2]/255.0f,            1, b7);
    }

    private static void drawTexture(float cy, PoseStack matrix, SubmitNodeCollector submitNodeCollector, float r, float g, float b, float a, RenderType type) {
        int lightmapX = 240;
        int lightmapY = 240;
        // The vertices are written only when the collector runs this callback, using the pose it
        // passes in. The colour, alpha and cy captured here are fixed at submit time.
        submitNodeCollector.submitCustomGeometry(matrix, type, (pose, bb) -> {
            Matrix4f positionMatrix = pose.pose();
            bb.addVertex(positionMatrix, 0, cy, 0).setColor(r, g, b, a).setUv(1.0f, 1.0f).setUv2(lightmapX, lightmapY);
            bb.addVertex(positionMatrix, 0, cy, 1).setColor(r, g, b, a).setUv(1.0f, 0.0f).setUv2(lightmapX, lightmapY);
            bb.addVertex(positionMatrix, 1, cy, 1).setColor(r, g, b, a).setUv(0.0f, 0.0f).setUv2(lightmapX, lightmapY);
            bb.addVertex(positionMatrix, 1, cy, 0).setColor(r, g, b, a).setUv(0.0f, 1.0f).setUv2(lightmapX, lightmapY);
        });
    }

     /**
      * Interpolates from the previous yaw pyw toward the current yaw yw along the shorter arc.
      * Both are first normalised into [0, 360) because % keeps the sign (e.g. -30 % 360 = -30,
      * then +360 = 330). The result may fall outside [0, 360), which as a rotation angle is
      * equivalent.
      */
     public static float calcPartialYaw(float yw, float pyw, float partial) {
    	 yw %= 360f;
    	 if (yw < 0) yw += 360f;
    	 if (yw > 360f) yw -= 360f;
    	 pyw %= 360f;
    	 if (pyw < 0) pyw += 360f;
    	 if (pyw > 360f) pyw -= 360f;
    	 // The current yaw is numerically lower. d2 is the backward distance and d1 the distance
    	 // forward through 360. Example: pyw 350, yw 10 gives d1 20 and d2 340, so it returns 350
    	 // + partial * 20, which is 360 at partial 0.5.
    	 if (yw < pyw) {
    		 float d1 = yw + (360f - pyw);
    		 float d2 = pyw - yw;
    		 return d2 < d1 ? pyw - partial * d2 : pyw + partial * d1;
    	 } else {
    		 float d1 = pyw + (360f - yw);
    		 float d2 = yw - pyw;
    		 return d2 < d1 ? pyw + partial * d2 : pyw - partial * d1;
    	 }
     }

    /**
     * Per-frame snapshot filled by extractRenderState and read by submit, so submit never touches
     * the entity.
     */
    public static class ButterflyRenderState extends DummyEntityRenderState {
        public boolean visible;
        public float angle;
        public float size;
        public float yaw;
        public float pitch;
        /**
         * Six RGB rows on a 0 to 255 scale, one per tinted wing layer b2 to b7. The array is final
         * and overwritten in place each frame.
         */
        public final float[][] colors = new float[6][3];
    }
}
