/*
 * Renders a fae as two camera-facing squares sharing one texture: a larger translucent glow quad,
 * then a smaller opaque core quad on top. The colour comes from the entity and is brightened and
 * clamped before use. The renderer's submit path adds nothing beyond the base class; drawing
 * happens in the static render/renderTexture methods, which write into ArcanaRenderBuffers and
 * flush each render type immediately.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.fae.FaeEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.shader.ModShaders;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

public class RenderFaeEntity extends EntityRenderer<FaeEntity, DummyEntityRenderState> {

    public static Identifier texture = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/fae.png");
    /**
     * Core and glow use separate shader pipelines over the same texture. Only the core type
     * enables the lightmap.
     */
    public static RenderType type = ArcaneCircleRenderType.createCachedRenderType("fae_shader_core",
            ArcaneCircleRenderType.defaultTypeSettings(ModShaders.FAE_CORE_PIPELINE, false, true)
                    .withTexture("Sampler0", texture)
                    .useLightmap()
                    .createRenderSetup());
    public static RenderType glowType = ArcaneCircleRenderType.createCachedRenderType("fae_shader_glow",
            ArcaneCircleRenderType.defaultTypeSettings(ModShaders.FAE_GLOW_PIPELINE, false, true)
                    .withTexture("Sampler0", texture)
                    .createRenderSetup());

    public RenderFaeEntity(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    /**
     * Only the base behaviour runs here, so the state-based pipeline queues no fae quads.
     */
    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    public static void render(FaeEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        renderTexture(entity, x, y, z, matrix, partialTicks);
    }

    public static void renderTexture(FaeEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        float[] rgb = entity.getColor();
        float r = rgb[0] / 255.0f;
        float g = rgb[1] / 255.0f;
        float b = rgb[2] / 255.0f;
        // Brightens each channel and caps it at 1, e.g. 128 gives 0.502 * 1.25 + 0.2 ≈ 0.83, while
        // 255 gives 1.45 and is clamped to 1.
        float brightR = Math.min(1f, r * 1.25f + 0.2f);
        float brightG = Math.min(1f, g * 1.25f + 0.2f);
        float brightB = Math.min(1f, b * 1.25f + 0.2f);
        Entity e = Minecraft.getInstance().getCameraEntity();
        // The translations and rotations go onto the caller's PoseStack with no push or pop, so
        // the caller sees them afterwards. They are applied even when no camera entity exists.
        matrix.translate(x, y, z);
        matrix.translate(0.0f, 0.5f, 0.0f);
        // Without a camera entity, no quads are drawn.
        if (e != null) {
            // billboard the quads towards the camera
            float yaw = e.yRotO + (e.yRot - e.yRotO) * partialTicks;
            float pitch = e.xRotO + (e.xRot - e.xRotO) * partialTicks;
            // The quads lie in the y = 0 plane. Undoing the camera's interpolated yaw and tilting
            // by pitch + 90 turns that plane to face the viewer.
            RenderUtils.rotateQ(360 - yaw, 0, 1, 0, matrix);
            RenderUtils.rotateQ(pitch + 90, 1, 0, 0, matrix);
            Matrix4f m = matrix.last().pose();
            // The glow batch is ended before the core is drawn, so the glow reaches the screen
            // first and the core lands on top of it.
            VertexConsumer glow = ArcanaRenderBuffers.bufferSource().getBuffer(glowType);
            addQuad(glow, m, 0.9f, brightR, brightG, brightB, 0.8f);
            ArcanaRenderBuffers.bufferSource().endBatch(glowType);
            VertexConsumer bb = ArcanaRenderBuffers.bufferSource().getBuffer(type);
            addQuad(bb, m, 0.5f, brightR, brightG, brightB, 1.0f);
            ArcanaRenderBuffers.bufferSource().endBatch(type);
        }
    }

    private static void addQuad(VertexConsumer consumer, Matrix4f pose, float scale, float red, float green, float blue, float alpha) {
        // Builds a square centred on the origin in the y = 0 plane with side length scale. For 0.9
        // the corners run from -0.45 to 0.45, and UVs span the whole texture.
        float extent = 0.5f * scale;
        float min = -extent;
        int fullBrightness = 240;

        consumer.addVertex(pose, min, 0, min).setColor(red, green, blue, alpha).setUv(0, 0).setUv2(fullBrightness, fullBrightness);
        consumer.addVertex(pose, min, 0, extent).setColor(red, green, blue, alpha).setUv(0, 1).setUv2(fullBrightness, fullBrightness);
        consumer.addVertex(pose, extent, 0, extent).setColor(red, green, blue, alpha).setUv(1, 1).setUv2(fullBrightness, fullBrightness);
        consumer.addVertex(pose, extent, 0, min).setColor(red, green, blue, alpha).setUv(1, 0).setUv2(fullBrightness, fullBrightness);
    }
}
