package com.selvitec.airdrop.client;

/**
 * An underdamped settle spring, as a pure function of time, so it can be sampled at any moment.
 */
public final class Spring {
    private static final double DAMPING = 0.42;
    private static final double FREQUENCY = 12.0;
    /**
     * This comes to about 12 * 0.9075 ≈ 10.89 rad/s. DAMPING must stay below 1, or the square root
     * is NaN.
     */
    private static final double DAMPED =
            FREQUENCY * Math.sqrt(1.0 - DAMPING * DAMPING);

    /** Seconds after which the spring is treated as settled at 1. */
    public static final double SETTLED_SECONDS = 1.5;

    private Spring() {
    }

    /**
     * Progress of an underdamped spring settling on 1 from 0 at the given time: it overshoots,
     * recedes, and lands.
     */
    public static float value(double seconds) {
        if (seconds <= 0) return 0f;
        // At 1.5 s the decay term is exp(-7.56) ≈ 0.0005, so snapping to 1 causes no visible jump.
        if (seconds >= SETTLED_SECONDS) return 1f;
        double decay = Math.exp(-DAMPING * FREQUENCY * seconds);
        double v = 1.0 - decay * (Math.cos(DAMPED * seconds)
                + DAMPING * FREQUENCY / DAMPED * Math.sin(DAMPED * seconds));
        return (float) v;
    }
}
