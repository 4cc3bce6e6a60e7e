/*
 * Converts between three time units: 20 game ticks, 1000 ms or 30 frames per second. Example: 30
 * frames give 20 ticks or 1000 ms, and 10 ticks give 500 ms.
 */
package com.selvitec.blade.util;

/**
 * Converts between game ticks (20 per second), milliseconds and MMD motion frames (30 per second).
 */
public final class TimeValueHelper {
    private TimeValueHelper() {}

    public static final double TICKS_PER_SECOND = 20.0;
    public static final double FRAMES_PER_SECOND = 30.0;

    public static double getTicksFromMSec(double msec) {
        return msec * TICKS_PER_SECOND / 1000.0;
    }

    public static double getTicksFromFrames(int frames) {
        return frames * TICKS_PER_SECOND / FRAMES_PER_SECOND;
    }

    public static double getMSecFromTicks(float ticks) {
        return ticks * 1000.0 / TICKS_PER_SECOND;
    }

    public static double getMSecFromFrames(int frames) {
        return frames * 1000.0 / FRAMES_PER_SECOND;
    }

    /**
     * The same formula as the int overload, for fractional frame counts.
     */
    public static double getMSecFromFrames(float frames) {
        return frames * 1000.0 / FRAMES_PER_SECOND;
    }
}
