package com.selvitec.client.rifle;

/**
 * World-free tuning math for the bolt rifle: the hold-tick curve, the charge
 * fraction and tier, and how a shot's values scale with its power. No
 * Minecraft types appear here.
 */
public final class RifleMath {
    /**
     * Curve breakpoints, tier span and thresholds.
     */
    public static final int MIN_CHARGE_TICK = 0;
    public static final int RAMP_START_TICK = 2;
    public static final int RAMP_END_TICK = 12;
    public static final int HALF_CHARGE_TICK = 12;
    public static final int SETTLE_TICK = 13;
    public static final int CUTSCENE_START_TICK = 14;
    public static final int CUTSCENE_TICKS = 14;
    /** A player's own shot younger than this many ticks blocks a new charge. */
    public static final int SHOT_LOCKOUT_TICKS = 18;
    public static final int LATE_CHARGE_TICK = 178;
    public static final int MAX_HOLD_TICKS = 420;
    /** Hold ticks for a full charge. */
    public static final int CHARGE_THRESHOLD = 200;
    public static final int MIN_RELEASE_TICKS = 10;
    /** Hold ticks per charge tier. */
    public static final int TIER_TICKS = 40;
    public static final float PARTICLE_RATE = 0.25F;
    public static final float MAX_TIER = 5.0F;

    private RifleMath() {}

    /** Whether the hold tick lies in the fast part of the curve, ticks 2 to 12. */
    public static boolean isRamping(double ticks) {
        return ticks >= RAMP_START_TICK && ticks < RAMP_END_TICK;
    }

    /**
     * Pulling strength as a function of hold time: slow below tick 2, fast
     * from tick 2 to 12, then a slow creep upward. The curve never drops.
     */
    public static double shapeCurve(double ticks) {
        if (ticks < RAMP_START_TICK) {
            return ticks / 20.0;
        }
        // The pieces join without jumps: tick 2 gives 0.1 either way, and tick 12 gives 0.1 + 10 /
        // 5 = 2.1, where the creep starts.
        return ticks < RAMP_END_TICK ? 0.1 + (ticks - RAMP_START_TICK) / 5.0 : 2.1 + (ticks - RAMP_END_TICK) / 20.0;
    }

    /** Charge strength as a fraction of full. */
    public static float chargeFraction(int ticks) {
        // Holds past 200 ticks clamp to 1.0; for example, 100 ticks gives 0.5.
        return Math.min(ticks, CHARGE_THRESHOLD) / (float) CHARGE_THRESHOLD;
    }

    /** The charge tier (1..5) reached after the given hold ticks. */
    public static int chargeTier(int ticks) {
        // Capping at 199 keeps tier 5 for ticks 160 and up: 199 / 40 = 4, plus 1.
        return Math.min(5, 1 + Math.min(ticks, 199) / TIER_TICKS);
    }

    /** Whether the hold has reached a full charge. */
    public static boolean isFullyCharged(int ticks) {
        return ticks >= CHARGE_THRESHOLD;
    }

    /** The multiplier scaled from 20% at no charge up to 100% at full charge. */
    public static double pullStrength(float charge, float multiplier) {
        return multiplier * (0.2 + 0.8 * charge);
    }

    public static double damageFor(double power) {
        return 34.0 * power;
    }

    public static double speedFor(double power) {
        return 110.0 * power;
    }

    public static double spinFor(double power) {
        return 360.0 * power;
    }

    /** Scaled range, capped at 256. */
    public static double rangeFor(double power) {
        // The cap takes over above power 256 / 46, about 5.57.
        return Math.min(256.0, 46.0 * power);
    }

    public static double lifetimeFor(double power) {
        // Zero power still lives 30 ticks; power 1 lives 260.
        return 30.0 + 230.0 * power;
    }

    /** {@link #spinFor} approached exponentially over time; negative time counts as zero. */
    public static double spinAt(double power, double time) {
        // The time constant is 2.2, so at time 2.2 the spin is about 63% of full.
        return spinFor(power) * (1.0 - Math.exp(-Math.max(0.0, time) / 2.2));
    }
}
