package com.selvitec.creature.masked;

/**
 * When a masked person's mask rattles: when its turn jerks by more than {@link #THRESHOLD}
 * radians from one frame to the next.
 */
public final class MaskRattle {
    public static final float THRESHOLD = 0.08F;

    private MaskRattle() {}

    public static boolean rattles(float turn, float prevTurn) {
        return Math.abs(turn - prevTurn) > THRESHOLD;
    }
}
