/*
 * The render state carries the entity's age including the partial tick. submit compares that age
 * with the warm-up length to choose between two shapes, then emits an open tube of SIDES quads in
 * an additive glow layer. During warm-up the tube is a flat ring that shrinks and brightens. Once
 * striking, it becomes a tall shaft of fixed radius that fades out over the strike length.
 */
package com.selvitec.client.creature.sunchieftain;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.particle.CreatureRenderTypes;
import com.selvitec.creature.sunchieftain.SunstrikeEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Draws a sunstrike: a ring of light gathering on the ground while it warms up, then a shaft of
 * sunlight from the sky while it strikes.
 */
public class SunstrikeRenderer extends EntityRenderer<SunstrikeEntity, SunstrikeRenderer.State> {
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/effects/sunstrike.png");
    /** Height of the shaft above the ground. */
    static final float SHAFT_HEIGHT = 64F;
    /**
     * The number of quads around the tube; more sides make it rounder.
     */
    static final int SIDES = 12;

    public static class State extends EntityRenderState {
        public float age;
    }

    public SunstrikeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SunstrikeEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Including the partial tick lets the ring shrink and the shaft fade smoothly between
        // ticks.
        state.age = entity.tickCount + partialTick;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        RenderType glow = CreatureRenderTypes.additiveGlow(TEXTURE);
        boolean striking = state.age >= SunstrikeEntity.WARMUP;
        // Halfway through warm-up, warm is 0.5, which gives radius 1.05 and alpha 102. At the end
        // of warm-up the ring has narrowed to 0.3 at alpha 204.
        float warm = Mth.clamp(state.age / SunstrikeEntity.WARMUP, 0F, 1F);
        // The fade falls from 1 to 0 across STRIKE ticks after warm-up and is clamped at 0 after
        // that.
        float fade = striking ? Mth.clamp(1F - (state.age - SunstrikeEntity.WARMUP) / SunstrikeEntity.STRIKE, 0F, 1F) : 1F;
        float radius = striking ? 1.5F : 1.5F * (1F - warm) + 0.3F;
        float height = striking ? SHAFT_HEIGHT : 0.05F;
        int alpha = (int) (255 * (striking ? fade : warm * 0.8F));
        // The alpha takes the top byte above the fixed RGB.
        int color = (alpha << 24) | 0xFFE066;
        collector.submitCustomGeometry(poseStack, glow, (pose, vb) -> {
            for (int i = 0; i < SIDES; i++) {
                // Each side spans one twelfth of the circle. U runs from 0 to 1 around the tube so
                // the texture wraps once, and V runs from 1 at the ground to 0 at the top.
                float a0 = Mth.TWO_PI * i / SIDES, a1 = Mth.TWO_PI * (i + 1) / SIDES;
                float x0 = Mth.cos(a0) * radius, z0 = Mth.sin(a0) * radius;
                float x1 = Mth.cos(a1) * radius, z1 = Mth.sin(a1) * radius;
                vb.addVertex(pose, x0, 0, z0).setColor(color).setUv((float) i / SIDES, 1).setLight(0xF000F0);
                vb.addVertex(pose, x1, 0, z1).setColor(color).setUv((float) (i + 1) / SIDES, 1).setLight(0xF000F0);
                vb.addVertex(pose, x1, height, z1).setColor(color).setUv((float) (i + 1) / SIDES, 0).setLight(0xF000F0);
                vb.addVertex(pose, x0, height, z0).setColor(color).setUv((float) i / SIDES, 0).setLight(0xF000F0);
            }
        });
        // Hands the state on to the base renderer after the custom geometry.
        super.submit(state, poseStack, collector, camera);
    }
}
