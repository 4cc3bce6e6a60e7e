/*
 * Hands out the submit collector, pose stack and level render state at named points of level
 * rendering. The base class holds the three final values and their getters. Each nested subclass
 * marks one stage by its type, so a listener picks a stage by the class it subscribes to.
 * AfterLevel also carries a rotation quaternion.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.joml.Quaternionf;

/**
 * Not abstract, so the base event can be built and posted without any stage subclass.
 */
public class RenderLevelStageEvent extends Event {
    private final SubmitNodeCollector submitNodeCollector;
    private final PoseStack poseStack;
    private final LevelRenderState levelRenderState;

    public RenderLevelStageEvent(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelRenderState) {
        this.submitNodeCollector = submitNodeCollector;
        this.poseStack  = poseStack;
        this.levelRenderState = levelRenderState;
    }

    public SubmitNodeCollector getSubmitNodeCollector() { return this.submitNodeCollector; }
    public PoseStack getPoseStack() { return this.poseStack; }
    public LevelRenderState getLevelRenderState() { return this.levelRenderState; }

    /**
     * Each single-line stage class adds no state of its own and only passes the three values on to
     * the base constructor.
     */
    public static class AfterSky extends RenderLevelStageEvent { public AfterSky(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelRenderState) { super(submitNodeCollector, poseStack, levelRenderState); } }
    public static class AfterWeather extends RenderLevelStageEvent { public AfterWeather(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelRenderState) { super(submitNodeCollector, poseStack, levelRenderState); } }
    public static class AfterLevel extends RenderLevelStageEvent {
        /**
         * A quaternion rotation that is supplied only for the after-level stage.
         */
        private final Quaternionf modelViewRotation;
        public AfterLevel(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelRenderState, Quaternionf modelViewRotation) {
            super(submitNodeCollector, poseStack, levelRenderState);
            this.modelViewRotation = modelViewRotation;
        }
        /**
         * Returns the Quaternionf given to the constructor, a rotation rather than a matrix
         * despite the method name.
         */
        public Quaternionf getModelViewMatrix() { return this.modelViewRotation; }
    }
    public static class AfterTranslucentBlocks extends RenderLevelStageEvent { public AfterTranslucentBlocks(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, LevelRenderState levelRenderState) { super(submitNodeCollector, poseStack, levelRenderState); } }
}
