// Stand-in for GeckoLib's AnimationController: a named controller whose handler picks the animation; triggerable animations by name; no keyframes are evaluated.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    private int transitionTicks;
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    private String triggeredName;
    private double animationStartTick = -1;
    private boolean playing;

    public AnimationController(String name, AnimationStateHandler<T> handler) {
        this(name, 0, handler);
    }

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> transitionLength(int ticks) {
        this.transitionTicks = ticks;
        return this;
    }

    public int getTransitionTicks() {
        return transitionTicks;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public Map<String, RawAnimation> getTriggerableAnimations() {
        return triggerableAnimations;
    }

    /** Plays the triggerable animation of that name; false when there is none. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredName = animName;
        triggeredAnimation = anim;
        currentAnimation = anim;
        animationStartTick = -1;
        playing = true;
        return true;
    }

    public void stopTriggeredAnimation() {
        triggeredAnimation = null;
        triggeredName = null;
    }

    public String getTriggeredAnimationName() {
        return triggeredName;
    }

    public boolean isTriggeredAnimation() {
        return triggeredAnimation != null;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || !animation.equals(currentAnimation)) animationStartTick = -1;
        currentAnimation = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    public void forceAnimationReset() {
        animationStartTick = -1;
    }

    public void stop() {
        playing = false;
        currentAnimation = null;
    }

    public boolean isPlayingTriggeredAnimation() {
        return triggeredAnimation != null && playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Ticks since the current animation started, as of the last {@link #process}. */
    public double getAnimationTick(double tick) {
        return animationStartTick < 0 ? 0 : tick - animationStartTick;
    }

    /**
     * Runs the handler as a render frame does: a triggered animation plays without asking it; else
     * the handler chooses, and STOP stops the controller.
     */
    public PlayState process(T animatable, double tick, boolean isMoving) {
        if (triggeredAnimation != null) {
            if (animationStartTick < 0) animationStartTick = tick;
            playing = true;
            return PlayState.CONTINUE;
        }
        PlayState result = handler.handle(new AnimationTest<>(animatable, this, tick, isMoving));
        if (result == PlayState.STOP) {
            playing = false;
            animationStartTick = -1;
        } else {
            playing = currentAnimation != null;
            if (playing && animationStartTick < 0) animationStartTick = tick;
        }
        return result;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }
}
