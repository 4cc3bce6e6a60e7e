// Stand-in for GeckoLib's GeoAnimatable: something with animation controllers and an instance cache.
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The tick animations are timed by; the related object is the entity or stack being drawn. */
    default double getTick(Object relatedObject) {
        return relatedObject instanceof net.minecraft.world.entity.Entity e ? e.tickCount : 0;
    }

    default double getBoneResetTime() {
        return 1;
    }

    default boolean shouldPlayAnimsWhileGamePaused() {
        return false;
    }
}
