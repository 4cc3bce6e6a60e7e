/*
 * Carries the avatar render state, partial tick, pose stack and submit collector around drawing a
 * player. The abstract base holds the values, and the Pre and Post subclasses mark the two points.
 * Only Pre can be cancelled.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Abstract, so only Pre or Post can be built. The fields are set once in the constructor and have
 * no setters.
 */
public abstract class RenderPlayerEvent<T> extends Event {
    private AvatarRenderState renderState;
    /**
     * The fraction of a tick that has passed, as given by the caller, used to interpolate
     * rendering between ticks.
     */
    private float partialTick;
    private PoseStack poseStack;
    private SubmitNodeCollector submitNodeCollector;

    public RenderPlayerEvent(AvatarRenderState renderState, float partialTick, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        this.renderState = renderState;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.submitNodeCollector = submitNodeCollector;
    }

    public AvatarRenderState getRenderState() { return renderState; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }
    public SubmitNodeCollector getSubmitNodeCollector() { return submitNodeCollector; }

    /**
     * Returns true from isCancelable, so a listener can ask for the player's drawing to be
     * skipped.
     */
    public static class Pre<T> extends RenderPlayerEvent<T> {
        public Pre(AvatarRenderState renderState, float partialTick, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) { super(renderState, partialTick, poseStack, submitNodeCollector); }

        @Override
        public boolean isCancelable() { return true; }
    }
    /**
     * Keeps the default cancelable behavior, so it only reports that drawing has happened.
     */
    public static class Post<T> extends RenderPlayerEvent<T> {
        public Post(AvatarRenderState renderState, float partialTick, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) { super(renderState, partialTick, poseStack, submitNodeCollector); }
    }
}
