// Stand-in for GeckoLib's AnimatableManager: the controllers of one animatable instance, by name.
package com.geckolib.animatable.manager;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> c : registrar.controllers.values()) {
            controllers.put(c.getName(), (AnimationController<T>) c);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    public AnimationController<T> getController(String name) {
        return controllers.get(name);
    }

    /** Triggers the named animation on the named controller, or on every controller when the name is null. */
    public void tryTriggerAnimation(String controllerName, String animName) {
        if (controllerName == null) {
            for (AnimationController<T> c : controllers.values()) {
                if (c.tryTriggerAnimation(animName)) return;
            }
            return;
        }
        AnimationController<T> c = controllers.get(controllerName);
        if (c != null) c.tryTriggerAnimation(animName);
    }

    public void stopTriggeredAnimation(String controllerName, String animName) {
        for (AnimationController<T> c : controllers.values()) {
            if (controllerName != null && !c.getName().equals(controllerName)) continue;
            if (animName == null || animName.equals(c.getTriggeredAnimationName())) c.stopTriggeredAnimation();
        }
    }

    /** Collects controllers while an animatable registers them. */
    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

        public ControllerRegistrar add(AnimationController<?>... added) {
            for (AnimationController<?> c : added) {
                if (controllers.containsKey(c.getName())) {
                    throw new IllegalArgumentException("Duplicate animation controller name: " + c.getName());
                }
                controllers.put(c.getName(), c);
            }
            return this;
        }

        public ControllerRegistrar remove(String name) {
            controllers.remove(name);
            return this;
        }
    }
}
