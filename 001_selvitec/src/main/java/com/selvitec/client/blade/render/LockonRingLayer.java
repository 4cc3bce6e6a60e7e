package com.selvitec.client.blade.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * Draws the lock-on ring around the entity that the local player's blade is locked on to: a
 * flat ring facing the camera, its arc shrinking with the target's health.
 */
public final class LockonRingLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {

    /** The ring to draw on a render state; absent on every entity that is not locked on to. */
    public static final RenderStateDataKey<LockonRingState> KEY = RenderStateDataKey.create();

    static final int SEGMENTS = 32;
    static final float RADIUS = 0.6F;
    static final float WIDTH = 0.08F;

    private LockonRingLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RenderLayer<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> create(LivingEntityRenderer<?, ?, ?> renderer) {
        return new LockonRingLayer(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        LockonRingState ring = ((FabricRenderState) state).getData(KEY);
        if (ring == null) return;
        float arc = Mth.clamp(ring.health(), 0F, 1F) * Mth.TWO_PI;
        poseStack.pushPose();
        // Undo the body's own rotation, then face the camera.
        poseStack.mulPose(ring.cameraRotation());
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, vc) -> {
            for (int i = 0; i < SEGMENTS; i++) {
                float a0 = arc * i / SEGMENTS, a1 = arc * (i + 1) / SEGMENTS;
                float[][] corners = {
                        {Mth.cos(a0) * RADIUS, Mth.sin(a0) * RADIUS},
                        {Mth.cos(a1) * RADIUS, Mth.sin(a1) * RADIUS},
                        {Mth.cos(a1) * (RADIUS + WIDTH), Mth.sin(a1) * (RADIUS + WIDTH)},
                        {Mth.cos(a0) * (RADIUS + WIDTH), Mth.sin(a0) * (RADIUS + WIDTH)}};
                for (float[] c : corners) {
                    vc.addVertex(pose, c[0], c[1], 0F).setColor(ring.argb())
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
                }
            }
        });
        poseStack.popPose();
    }
}
