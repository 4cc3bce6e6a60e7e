package com.selvitec.avatar.animation;

import com.selvitec.avatar.math.vector.SelvitecVec3;

/**
 * How a channel moves between two keyframes.
 */
public enum Interpolation {
    LINEAR,
    STEP,
    /** Eases out of one key and into the next, with flat handles on both. */
    BEZIER;

    /**
     * The value {@code delta} (0 to 1) of the way from key {@code cur} to key {@code next}, weighted
     * by {@code blend}: towards zero for offsets, towards one for scale.
     */
    public SelvitecVec3 generate(Keyframe[] keyframes, int cur, int next, float blend, float delta, TransformType type) {
        SelvitecVec3 a = keyframes[cur].getValue();
        SelvitecVec3 b = keyframes[next].getValue();
        double t = switch (this) {
            case STEP -> 0;
            case BEZIER -> delta * delta * (3 - 2 * delta);
            default -> delta;
        };
        double rest = type == TransformType.SCALE ? 1 : 0;
        return SelvitecVec3.of(
                rest + (a.x + (b.x - a.x) * t - rest) * blend,
                rest + (a.y + (b.y - a.y) * t - rest) * blend,
                rest + (a.z + (b.z - a.z) * t - rest) * blend);
    }
}
