/*
 * Holds the per-frame dim-pass values together with static curve helpers. sizeAt is a growth curve
 * built from smoothsteps, arcLength integrates it numerically, and smoothstep and lerp shape every
 * derived value.
 */
package com.selvitec.client.star.gravitia;

/** Per-frame parameters for the Gravitia dim passes. */
public final class GravitiaSceneState {
	/** Tangent of 37 degrees. */
	public static final float tanAngle = (float) Math.tan(Math.toRadians(37));
	/** Arc length at time 1.45 plus an offset of 14. */
	public static final float baseRadius = arcLength(1.45f) + 14.0f;
	public float time;
	public float arc;
	public float scale;
	public float fade;
	public float glow;
	public float range;
	public float spread;
	public float spreadWide;
	public float tilt;
	public float rim;
	public float depth;
	public float haze;
	public float ramp;
	public float edge;
	public float fadeSquared;
	public float half;
	public float gain;
	public float pulse;
	public float flashAmount;
	public float bloomAmount;
	public float tail;
	public float pulseSide;
	public float streak;
	public static float sizeAt(float time) {
		// 26 up to time 0.4 and 58 from time 3.0 on.
		return 26.0f + 6.0f * smoothstep(0.4f, 0.75f, time) + 12.0f * smoothstep(1.7f, 2.6f, time) + 14.0f * smoothstep(2.4f, 3.0f, time);
	}

	/** Integrates {@link #sizeAt} from 0 to {@code time} with Simpson's rule over 64 intervals. */
	public static float arcLength(float time) {
		// Zero or negative time gives 0. Before 0.4 every sample is 26, so arcLength(0.4) = 26 ×
		// 0.4 = 10.4.
		if (time <= 0) return 0;
		int samples = 64;
		float h = time / samples;
		float sum = sizeAt(0) + sizeAt(time);
		for (int i = 1; i < samples; i++) sum += sizeAt(i * h) * ((i & 1) == 1 ? 4 : 2);
		return sum * h / 3f;
	}

	public static float smoothstep(float edge0, float edge1, float x) {
		// The input is clamped to [0, 1] before the cubic, so the result stays in [0, 1] outside
		// the edges.
		float t = Math.max(0, Math.min(1, (x - edge0) / (edge1 - edge0)));
		return t * t * (3 - 2 * t);
	}

	public static float lerp(float t, float a, float b) {
		// t comes first: lerp(0.5, 40, −3) = 18.5.
		return a + (b - a) * t;
	}
}
