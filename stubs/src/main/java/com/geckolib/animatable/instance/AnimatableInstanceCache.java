// Stand-in for GeckoLib's AnimatableInstanceCache: the animation managers of an animatable, one per instance id.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;

import java.util.HashMap;
import java.util.Map;

public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The manager for the instance; a plain (non-singleton) animatable has one for every id. */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        long key = animatable instanceof com.geckolib.animatable.SingletonGeoAnimatable ? uniqueId : 0L;
        return (AnimatableManager<T>) managers.computeIfAbsent(key, k -> new AnimatableManager<>(animatable));
    }
}
