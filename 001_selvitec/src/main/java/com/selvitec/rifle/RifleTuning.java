/*
 * Pairs a power with a damage value, where positive-infinite damage marks an erasing shot that
 * RifleDamage turns into a forced kill.
 */
package com.selvitec.rifle;

public record RifleTuning(float power, float damage) {
	public static RifleTuning initial() {
		return new RifleTuning(RifleSkill.DEFAULT_POWER, Float.POSITIVE_INFINITY);
	}

	/**
	 * Example: a power of 25 becomes 10, 0 becomes 0.1, and NaN or infinity become 1. A damage of
	 * zero, a negative value, NaN or negative infinity becomes positive infinity, while a finite
	 * positive damage is capped at RifleConfig.MAX_FINITE_DAMAGE.
	 */
	public static RifleTuning clamped(float power, float damage) {
		float p = Float.isFinite(power)
				? Math.max(RifleSkill.MIN_POWER, Math.min(RifleSkill.MAX_POWER, power))
				: RifleSkill.DEFAULT_POWER;
		float d = damage == Float.POSITIVE_INFINITY
				? damage
				: damage > 0.0F ? Math.min(damage, RifleConfig.MAX_FINITE_DAMAGE) : Float.POSITIVE_INFINITY;
		return new RifleTuning(p, d);
	}

	public boolean erases() {
		return damage == Float.POSITIVE_INFINITY;
	}
}
