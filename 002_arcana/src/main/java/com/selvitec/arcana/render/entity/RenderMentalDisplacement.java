/*
 * Renders MentalDisplacementEntity with nothing beyond the base EntityRenderer: it creates a
 * DummyEntityRenderState, and submit only forwards to the base class.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class RenderMentalDisplacement extends EntityRenderer<MentalDisplacementEntity, DummyEntityRenderState> {
    public RenderMentalDisplacement(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        // Each call returns a new, separate state object.
        return new DummyEntityRenderState();
    }

    /**
     * Adds no geometry of its own; only the base-class submission runs.
     */
    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }
}
