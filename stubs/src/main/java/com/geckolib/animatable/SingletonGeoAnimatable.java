// Stand-in for GeckoLib's SingletonGeoAnimatable: one animatable object (an item) whose stacks are told apart by an id.
package com.geckolib.animatable;

import com.geckolib.animatable.client.GeoRenderProvider;
import net.minecraft.world.entity.Entity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    /** Animatables whose triggered animations are synced to clients. */
    Set<GeoAnimatable> SYNCED = Collections.synchronizedSet(new LinkedHashSet<>());

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED.add(animatable);
    }

    /**
     * Triggers the animation for the instance with that id; client and server share the animation
     * state in the single-player stand-in, so the server's call reaches it directly.
     */
    default <D> void triggerAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }

    default <D> void stopTriggeredAnim(Entity relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).stopTriggeredAnimation(controllerName, animName);
    }

    /** Hands over the client renderers (GeckoLib calls this once on the client). */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
