package com.selvitec.avatar.animation;

import com.selvitec.avatar.math.vector.SelvitecVec3;

/**
 * One key of an animation channel: when it is, what value it holds, and how the way to the next
 * key is interpolated.
 */
public class Keyframe {
    private final float time;
    private final SelvitecVec3 value;
    private final Interpolation interpolation;

    public Keyframe(float time, SelvitecVec3 value, Interpolation interpolation) {
        this.time = time;
        this.value = value;
        this.interpolation = interpolation;
    }

    public float getTime() {
        return time;
    }

    public SelvitecVec3 getValue() {
        return value;
    }

    public Interpolation getInterpolation() {
        return interpolation;
    }
}
