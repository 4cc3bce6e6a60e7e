package com.selvitec.rifle;

/** Limits and switches for the rifle's effects. */
public final class RifleConfig {

    /** Upper bound of the blast radius. */
    public static volatile double blastRadiusCap = Double.MAX_VALUE;
    /** Upper bound of the shock radius. */
    public static volatile double shockRadiusCap = Double.MAX_VALUE;

    /** Upper bound of the shock's vertical reach. */
    public static volatile double shockVerticalCap = 256.0;

    /** Upper bound of the number of entities affected. */
    public static volatile int entityCap = Integer.MAX_VALUE;

    /** Whether shots leave craters. */
    public static volatile boolean craterEnabled = true;

    /** Whether shots may slow the world down. */
    public static volatile boolean worldSlowdown = true;

    /**
     * These are fixed constants, unlike the volatile settings above, which can change while
     * running.
     */
    public static final float MAX_FINITE_DAMAGE = 1000f;

    public static final double ERASE_SHOCK_DAMAGE = 120.0;

    public static final double CRATER_OUTER_LIMIT = 2048.0;

    private RifleConfig() {}
}
