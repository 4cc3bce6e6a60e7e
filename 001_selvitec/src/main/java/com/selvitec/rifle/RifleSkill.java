package com.selvitec.rifle;

/**
 * Constants shared across the rifle: two RGB colours, cooldown and duration values with a shorter
 * creative cooldown, power bounds from 0.1 to 10 with a default of 1 (RifleTuning clamps to
 * these), a blocks-per-power scale, a warning threshold, a minimum charge, the item use duration
 * and the maximum mark distance.
 */
public final class RifleSkill {
	public static final int COLOR = 0x5CF2D6;

	public static final int ACCENT = 0xF4C95D;

	public static final int COOLDOWN = 600;
	public static final int DURATION = 420;

	public static final int CREATIVE_COOLDOWN = 20;

	public static final float MIN_POWER = 0.1F;

	public static final float DEFAULT_POWER = 1.0F;

	public static final float BLOCKS_PER_POWER = 110.0F;

	public static final float MAX_POWER = 10.0F;

	public static final float WARN_ABOVE = 3.0F;

	public static final int MIN_CHARGE = 10;

	public static final int USE_DURATION = 72000;

	public static final double MAX_MARK_DISTANCE = 1088.0;

	private RifleSkill() {
	}
}
