// Stand-in for GeckoLib's AnimationTest: what a controller's handler receives to choose an animation.
package com.geckolib.animation.state;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;

public final class AnimationTest<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;
    private final double animationTick;
    private final boolean isMoving;

    public AnimationTest(T animatable, AnimationController<T> controller, double animationTick, boolean isMoving) {
        this.animatable = animatable;
        this.controller = controller;
        this.animationTick = animationTick;
        this.isMoving = isMoving;
    }

    public T animatable() {
        return animatable;
    }

    public AnimationController<T> controller() {
        return controller;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public double animationTick() {
        return animationTick;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }

    public boolean isCurrentAnimation(RawAnimation animation) {
        return animation.equals(controller.getCurrentRawAnimation());
    }

    public void resetCurrentAnimation() {
        controller.forceAnimationReset();
    }
}
