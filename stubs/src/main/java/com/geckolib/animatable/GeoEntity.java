// Stand-in for GeckoLib's GeoEntity: an animated entity; one manager per entity, triggered animations by name.
package com.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object relatedObject) {
        return ((Entity) this).tickCount;
    }

    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }

    default void stopTriggeredAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).stopTriggeredAnimation(controllerName, animName);
    }
}
