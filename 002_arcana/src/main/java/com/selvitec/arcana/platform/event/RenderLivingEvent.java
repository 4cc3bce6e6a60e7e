/*
 * Gives listeners a living entity's render state with the pose stack, submit-node collector and
 * partial tick used to draw it, all fixed at construction. Pre, fired before drawing, is the one
 * cancelable kind; canceling it skips the vanilla drawing, so a listener can submit its own model
 * instead.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** A living entity is being drawn, from its extracted render state. */
public abstract class RenderLivingEvent extends Event {
    /**
     * Listeners get no entity reference, only this state, so anything they need must be read from
     * its fields.
     */
    private final LivingEntityRenderState renderState;
    private final PoseStack poseStack;
    private final SubmitNodeCollector submitNodeCollector;
    /**
     * Fraction of the current tick elapsed at this frame, for interpolating positions between
     * ticks.
     */
    private final float partialTick;

    protected RenderLivingEvent(LivingEntityRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            float partialTick) {
        this.renderState = renderState;
        this.poseStack = poseStack;
        this.submitNodeCollector = submitNodeCollector;
        this.partialTick = partialTick;
    }

    public LivingEntityRenderState getRenderState() {
        return renderState;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return submitNodeCollector;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** Before the entity is drawn. Cancelable: a veto skips the vanilla drawing. */
    public static class Pre extends RenderLivingEvent {
        public Pre(LivingEntityRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                float partialTick) {
            super(renderState, poseStack, submitNodeCollector, partialTick);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
