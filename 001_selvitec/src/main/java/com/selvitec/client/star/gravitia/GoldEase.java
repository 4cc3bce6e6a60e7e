package com.selvitec.client.star.gravitia;

/**
 * Easing and envelope functions: a piecewise-linear eased size, an envelope over
 * it, and a fade window. All are pure functions of their arguments.
 */
public final class GoldEase {
	private static final float KNEE_T = 2.0f;

	/**
	 * Piecewise-linear eased size: slope 0.75 up to the knee at t = 2 (value 1.5),
	 * then a shallower linear rise beyond it. Negative input is clamped to 0.
	 */
	public static float easeSoftLimit(float t) {
		t = Math.max(0.0f, t);
		// Both branches give 1.5 at t = 2. Beyond that the slope is about 0.394, so the value
		// reaches 3.0 at t ≈ 5.81.
		return t < GoldEase.KNEE_T
				? 1.5f * t / 2.0f
				: 1.5f + (t - 2.0f) * 1.5f / 3.8095238f;
	}

	/**
	 * Envelope over an eased size: smooth ramp in over the first unit of time, an
	 * extra 25% boost that fades between 2.5 and 9, and a fade out between 38 and 58.
	 */
	public static float envelopeScale(float t, float eased) {
		float rise = SeededNoise.smoothstep(0.0f, 1.0f, t);
		// The factor is 1.25 up to t = 2.5 and eases to 1 by t = 9.
		float clear = 1.0f + 0.25f * (1.0f - SeededNoise.smoothstep(2.5f, 9.0f, t));
		float egress = 1.0f - SeededNoise.smoothstep(38.0f, 58.0f, t);
		return eased * rise * clear * egress;
	}

	/**
	 * Fade window: smooth in over 0 to 0.8, smooth out over 3 to 7.5.
	 */
	public static float fadeWindow(float elapsed) {
		// The window is 1 between 0.8 and 3, and 0 at or before 0 and from 7.5 on.
		return SeededNoise.smoothstep(0.0f, 0.8f, elapsed)
				* (1.0f - SeededNoise.smoothstep(3.0f, 7.5f, elapsed));
	}
}
