// Stand-in for GeckoLib's BakedGeoModel: the bones of a loaded .geo.json model (empty for a missing one).
package com.geckolib.cache.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class BakedGeoModel {
    public static final BakedGeoModel MISSINGNO = new BakedGeoModel(List.of(), true);

    private final List<GeoBone> topLevelBones;
    private final Map<String, GeoBone> byName = new LinkedHashMap<>();
    private final boolean missingno;

    public BakedGeoModel(List<GeoBone> topLevelBones) {
        this(topLevelBones, false);
    }

    private BakedGeoModel(List<GeoBone> topLevelBones, boolean missingno) {
        this.topLevelBones = List.copyOf(topLevelBones);
        this.missingno = missingno;
        List<GeoBone> open = new ArrayList<>(topLevelBones);
        while (!open.isEmpty()) {
            GeoBone bone = open.removeFirst();
            byName.putIfAbsent(bone.name(), bone);
            open.addAll(bone.children());
        }
    }

    public List<GeoBone> topLevelBones() {
        return topLevelBones;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(byName.get(name));
    }

    public List<GeoBone> allBones() {
        return List.copyOf(byName.values());
    }

    public boolean isMissingno() {
        return missingno;
    }
}
