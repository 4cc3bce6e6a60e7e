package com.selvitec.creature.anim;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

/**
 * A GeckoLib controller that lets its creature adjust it (its blend time) right before each
 * time it picks an animation.
 */
public class CreatureAnimationController<T extends GeoAnimatable> extends AnimationController<T> {
    private Runnable beforeHandle = () -> {};

    public CreatureAnimationController(String name, int transitionTicks, AnimationController.AnimationStateHandler<T> handler) {
        this(name, transitionTicks, handler, new Runnable[1]);
    }

    // The hook is read through the holder, since a lambda cannot see this object's field before
    // the super constructor has run.
    private CreatureAnimationController(String name, int transitionTicks, AnimationController.AnimationStateHandler<T> handler,
                                        Runnable[] self) {
        super(name, transitionTicks, test -> {
            if (self[0] != null) self[0].run();
            return handler.handle(test);
        });
        self[0] = () -> beforeHandle.run();
    }

    public void beforeHandle(Runnable hook) {
        this.beforeHandle = hook;
    }

    public void setTransitionTicks(int ticks) {
        transitionLength(ticks);
    }

}
