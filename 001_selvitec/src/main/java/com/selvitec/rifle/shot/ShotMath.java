package com.selvitec.rifle.shot;

/**
 * Bolt rifle shot - timeline and charge, scaled into a shot.
 *
 * <ul>
 * <li>Timeline ticks of each stage.
 * <li>Charge and tier.
 * <li>Blast scaling by effective charge.
 * <li>Bullet time window.
 * </ul>
 */
public final class ShotMath {
  public static final int LAUNCH = 0;
  public static final int SLOW_START = 2;
  public static final int BLAST = 12;
  /**
   * Several stages start on the same timeline tick: BLAST and SEALS on 12, SEAL_3 and PULL on 14.
   */
  public static final int SEALS = 12;
  public static final int SEAL_2 = 13;
  public static final int SEAL_3 = 14;
  public static final int PULL = 14;
  public static final int IMPACT = 18;
  public static final int SHOCK_END = 178;
  public static final int END = 420;

  // - charge
  public static final int FULL_CHARGE = 200;
  public static final int MIN_CHARGE = 10;
  public static final int TIER_TICKS = 40;

  public static final float SLOW_STEP = 0.25f;

  public static final float WORLD_SLOW_RATE = 5.0f;

  private ShotMath() {
  }

  /**
   * Whether {@code t} falls in the bullet time window.
   */
  public static boolean inSlowWindow(final double t) {
    // Timeline ticks 2 up to but not including 12.
    return t >= ShotMath.SLOW_START && t < ShotMath.BLAST;
  }

  /**
   * {@code t} as seconds of the shot as it plays out. Ticks inside the slow window advance the
   * timeline only {@link #SLOW_STEP} as fast, so each lasts that much longer.
   */
  public static double filmSeconds(final double t) {
    // Ticks 0 to 2 last 0.1 s. The ten slow ticks each last 0.2 s, so t = 12 is 2.1 s, and t = 18
    // is 2.4 s.
    if (t < ShotMath.SLOW_START) return t / 20.0;
    if (t < ShotMath.BLAST) return 0.1 + (t - ShotMath.SLOW_START) / (20.0 * ShotMath.SLOW_STEP);
    return 0.1 + (ShotMath.BLAST - ShotMath.SLOW_START) / (20.0 * ShotMath.SLOW_STEP) +
      (t - ShotMath.BLAST) / 20.0;
  }

  /**
   * Fraction of a full charge held for {@code ticks} ticks.
   */
  public static float charge(final int ticks) {
    // Capped at 1: 100 ticks give 0.5, and 200 or more give 1.0.
    return Math.min(ticks, ShotMath.FULL_CHARGE) / (float) ShotMath.FULL_CHARGE;
  }

  /**
   * Escalation tier (1 to 5) reached while charged for {@code ticks} ticks.
   */
  public static int tier(final int ticks) {
    // Ticks 0 to 39 give tier 1, 40 to 79 tier 2, and so on up to tier 5 from 160. Capping ticks
    // at 199 keeps the result at 5 or below.
    return Math.min(5, 1 + Math.min(ticks, ShotMath.TIER_TICKS * 5 - 1) / ShotMath.TIER_TICKS);
  }

  /**
   * Whether {@code ticks} reach a full charge.
   */
  public static boolean full(final int ticks) {
    return ticks >= ShotMath.FULL_CHARGE;
  }

  /**
   * Effective charge a shot flies at: a floor of 20% of {@code power} plus the charged fraction of
   * the rest. An uncharged bolt flies at 20% of the power.
   */
  public static double effective(final float charge, final float power) {
    // With power 1: charge 0 gives 0.2, 0.5 gives 0.6 and 1 gives 1.0.
    return power * (0.2 + 0.8 * charge);
  }

  /**
   * Height of the airburst for an effective charge (blocks).
   */
  public static double airburstHeight(final double q) {
    return 34.0 * q;
  }

  /**
   * Blast radius for an effective charge.
   */
  public static double blastRadius(final double q) {
    return 110.0 * q;
  }

  /**
   * Furthest radius the shock-wave reaches.
   */
  public static double shockRadius(final double q) {
    return 360.0 * q;
  }

  /**
   * Depth of the crater a blast cuts, capped at 256 blocks.
   */
  public static double craterDepth(final double q) {
    // The 256 cap is reached once q is about 5.57.
    return Math.min(256.0, 46.0 * q);
  }

  /**
   * Height the mushroom cloud rises to for an effective charge.
   */
  public static double cloudHeight(final double q) {
    return 30.0 + 230.0 * q;
  }

  /**
   * Radius the shock-front has travelled by {@code seconds} into the shock, easing out towards
   * {@link #shockRadius}.
   */
  public static double shockFront(final double q, final double seconds) {
    // After 2.2 s the front has reached about 63% of the shock radius. Negative times count as 0.
    return ShotMath.shockRadius(q) * (1.0 - Math.exp(-Math.max(0.0, seconds) / 2.2));
  }
}
