// Stand-in for GeckoLib's BoneSnapshots: the per-frame snapshots of a model's bones, by name.
package com.geckolib.renderer.base;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public final class BoneSnapshots {
    private final Map<String, BoneSnapshot> snapshots = new LinkedHashMap<>();

    public BoneSnapshots(BakedGeoModel model) {
        for (GeoBone bone : model.allBones()) snapshots.put(bone.name(), new BoneSnapshot(bone.name()));
    }

    public Optional<BoneSnapshot> get(String boneName) {
        return Optional.ofNullable(snapshots.get(boneName));
    }

    /** The bone's snapshot, or null when the model has no such bone. */
    public BoneSnapshot get(GeoBone bone) {
        return bone == null ? null : snapshots.get(bone.name());
    }

    public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        BoneSnapshot snapshot = snapshots.get(boneName);
        if (snapshot != null) consumer.accept(snapshot);
    }

    public Map<String, BoneSnapshot> all() {
        return snapshots;
    }
}
