package com.selvitec.avatar.model;

import com.selvitec.avatar.math.vector.SelvitecVec3;

/**
 * A model part as animations see it: the transform they have put on it, and which animation last
 * did so.
 */
public class SelvitecModelPart {
    public final String name;
    /** The priority of the animation that last applied; the lowest value before any did. */
    public int lastAnimationPriority = Integer.MIN_VALUE;
    public boolean animated;
    /** Bits 0x1 rotation, 0x2 position, 0x4 scale: the transforms an animation overrides. */
    public int animationOverride;
    public final SelvitecVec3 position = SelvitecVec3.of();
    public final SelvitecVec3 rotation = SelvitecVec3.of();
    public final SelvitecVec3 globalRotation = SelvitecVec3.of();
    public final SelvitecVec3 scale = SelvitecVec3.of(1, 1, 1);

    public SelvitecModelPart(String name) {
        this.name = name;
    }

    /** Sets the position, or adds to it when merging with an animation of the same priority. */
    public void animPosition(SelvitecVec3 vec, boolean merge) {
        add(position, vec, merge);
    }

    public void animRotation(SelvitecVec3 vec, boolean merge) {
        add(rotation, vec, merge);
    }

    public void globalAnimRot(SelvitecVec3 vec, boolean merge) {
        add(globalRotation, vec, merge);
    }

    /** Sets the scale, or multiplies it when merging, since scales combine by product. */
    public void animScale(SelvitecVec3 vec, boolean merge) {
        scale.x = merge ? scale.x * vec.x : vec.x;
        scale.y = merge ? scale.y * vec.y : vec.y;
        scale.z = merge ? scale.z * vec.z : vec.z;
    }

    private static void add(SelvitecVec3 into, SelvitecVec3 vec, boolean merge) {
        into.x = merge ? into.x + vec.x : vec.x;
        into.y = merge ? into.y + vec.y : vec.y;
        into.z = merge ? into.z + vec.z : vec.z;
    }
}
