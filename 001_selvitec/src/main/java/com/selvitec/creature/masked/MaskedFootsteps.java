package com.selvitec.creature.masked;

/**
 * Stride accumulator for the masked pack's footsteps.
 * One step per {@link #STRIDE} blocks travelled.
 */
public final class MaskedFootsteps {

	/**
	 * One step per block travelled; nextStep starts at one stride so the first block travelled
	 * steps.
	 */
	public static final double STRIDE = 1.0;

	private double travelled;
	private double nextStep = 1.0;

	/**
	 * Accumulates {@code distance} travelled. Returns {@code true} at most once
	 * per call when the next stride boundary is reached. Multiple crossings of
	 * one large delta collapse to a single step.
	 *
	 * @param distance blocks moved since the last tick; non-positive values are ignored
	 * @return whether this movement reached the next stride boundary
	 */
	public boolean step(double distance) {
		if (distance <= 0) {
			return false;
		}
		travelled += distance;
		if (travelled >= nextStep) {
			// Restarting from travelled drops the surplus: at 0.9 a move of 2.5 gives 3.4, one
			// step, and the next step is due at 4.4.
			nextStep = travelled + STRIDE;
			return true;
		}
		return false;
	}
}
