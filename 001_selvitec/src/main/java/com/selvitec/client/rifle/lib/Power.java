/*
 * Maps a power value to a 0..1 slider position and back, either linearly or on a geometric scale
 * between min and max. snap and step round through position to one of STEPS + 1 evenly spaced
 * positions, then convert back with at.
 */
package com.selvitec.client.rifle.lib;

/** A power range mapped onto {@link #STEPS} slider steps, either linearly or logarithmically. */
public record Power(float min, float max, float initial, boolean logarithmic, float blocksPerUnit) {
    public static final int STEPS = 20;

    public float position(float value) {
        float clamped = Math.max(min, Math.min(max, value));
        if (logarithmic) {
            // Worked example: with min 0.1 and max 10, a value of 1 gives log(10)/log(100) = 0.5.
            return (float) (Math.log(clamped / min) / Math.log(max / min));
        }
        return (clamped - min) / (max - min);
    }

    public float at(float position) {
        float p = Math.max(0f, Math.min(1f, position));
        if (logarithmic) {
            return (float) (min * Math.pow(max / min, p));
        }
        return min + (max - min) * p;
    }

    public float snap(float value) {
        return at(Math.round(position(value) * STEPS) / (float) STEPS);
    }

    public float step(float value, int direction) {
        // The value is first rounded to its nearest step, and the sum is clamped to 0..STEPS so
        // stepping past either end stays there.
        int step = Math.round(position(value) * STEPS) + Integer.signum(direction);
        return at(Math.max(0, Math.min(STEPS, step)) / (float) STEPS);
    }
}
