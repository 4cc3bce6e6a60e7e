// Stand-in for GeckoLib's CuboidGeoBone: a bone that carries cubes.
package com.geckolib.cache.model.cuboid;

import com.geckolib.cache.model.GeoBone;

public class CuboidGeoBone extends GeoBone {
    public final GeoCube[] cubes;

    public CuboidGeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ,
                         float baseRotX, float baseRotY, float baseRotZ, GeoCube[] cubes) {
        super(parent, name, pivotX, pivotY, pivotZ, baseRotX, baseRotY, baseRotZ);
        this.cubes = cubes;
    }
}
