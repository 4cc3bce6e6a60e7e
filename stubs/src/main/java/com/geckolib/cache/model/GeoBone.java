// Stand-in for GeckoLib's GeoBone: a named bone of a baked model with its pivot, base rotation, parent and children.
package com.geckolib.cache.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final GeoBone parent;
    private final float pivotX, pivotY, pivotZ;
    private final float baseRotX, baseRotY, baseRotZ;
    private final List<GeoBone> children = new ArrayList<>();

    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ,
                   float baseRotX, float baseRotY, float baseRotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.baseRotX = baseRotX;
        this.baseRotY = baseRotY;
        this.baseRotZ = baseRotZ;
        if (parent != null) parent.children.add(this);
    }

    public String name() { return name; }
    public GeoBone parent() { return parent; }
    public List<GeoBone> children() { return children; }
    public float pivotX() { return pivotX; }
    public float pivotY() { return pivotY; }
    public float pivotZ() { return pivotZ; }
    /** Base rotations in radians. */
    public float baseRotX() { return baseRotX; }
    public float baseRotY() { return baseRotY; }
    public float baseRotZ() { return baseRotZ; }

    public void translateToPivotPoint(PoseStack poseStack) {
        poseStack.translate(pivotX / 16f, pivotY / 16f, pivotZ / 16f);
    }

    public void translateAwayFromPivotPoint(PoseStack poseStack) {
        poseStack.translate(-pivotX / 16f, -pivotY / 16f, -pivotZ / 16f);
    }

    @Override
    public String toString() {
        return "GeoBone[" + name + "]";
    }
}
