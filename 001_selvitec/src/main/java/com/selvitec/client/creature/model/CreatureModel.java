package com.selvitec.client.creature.model;

import com.selvitec.client.creature.CreatureRenderState;

/**
 * Model base with a keyframe-animation layer on top.
 * Subclasses pose the model in {@link #animate}; {@link #setupAnim(CreatureRenderState)}
 * first runs the keyframe animator, then that method.
 */
public abstract class CreatureModel<S extends CreatureRenderState> extends AnimatedModel {
    /** The keyframe animator updated before each {@link #animate} call. */
    protected final KeyframeAnimator animator = KeyframeAnimator.create();

    protected CreatureModel() {
    }

    /** Per-frame pose: first the keyframe animator, then the subclass animation. */
    public void setupAnim(S state) {
        float delta = state.partialTick;
        // The animator runs before animate, so the subclass sees the keyframe pose and may add to
        // it or overwrite it.
        animator.update(state.creature, state.animation, state.animationTick, delta);
        animate(state, state.limbSwing, state.limbSwingAmount, state.netHeadYaw, state.headPitch, delta);
    }

    /**
     * Poses the model. Read {@code state.animation} / {@code state.animationTick}
     * to pick the cycle.
     */
    protected abstract void animate(S state,
                                    float limbSwingPosition, float speed,
                                    float networkYawOffset, float pitchAngle, float partialTick);

    /**
     * Assigns all three angles outright, replacing any rotation already set on the part rather
     * than adding to it.
     */
    protected static void setRotateAngle(BoxPart part, float x, float y, float z) {
        part.rotateAngleX = x;
        part.rotateAngleY = y;
        part.rotateAngleZ = z;
    }
}
