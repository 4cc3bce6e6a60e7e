package com.selvitec.client.render;

/**
 * Screen-effect parameters for the post pass. The {@code add*} methods keep only the strongest
 * request they receive.
 */
public final class ScreenFx {

	/// Whole-image shake strength
	public float shake;
	/// Chromatic aberration strength
	public float aberration;
	/// Mix toward grayscale
	public float desaturate;
	/// Radial zoom blur strength
	public float zoomBlur;

	/// Screen-flash color red channel, 0..1
	public float flashR;
	/// Screen-flash color green channel, 0..1
	public float flashG;
	/// Screen-flash color blue channel, 0..1
	public float flashB;
	/// Screen-flash strength
	public float flash;

	/// Vignette color red channel, 0..1
	public float vignetteR;
	/// Vignette color green channel, 0..1
	public float vignetteG;
	/// Vignette color blue channel, 0..1
	public float vignetteB;
	/// Vignette strength
	public float vignette;

	/// Bloom strength
	public float bloom;
	/// Bloom upsample radius
	public float bloomRadius;

	/**
	 * One-shot impact: strength, shape mode and the screen-space anchor.
	 */
	public float impact;
	/**
	 * Stored as a float so it can go straight into the Impact vec4.
	 */
	public float impactMode;
	/**
	 * The anchor defaults to screen center, 0.5 on both axes.
	 */
	public float impactX = 0.5F;
	public float impactY = 0.5F;

	/// Above 0.5, re-presents a held image instead of rendering the pass chain
	public float freeze;
	/// Strength of the held image folded over the live frame
	public float afterimage;

	/// Contrast amount
	public float contrast;
	/// Film grain amount
	public float grain;
	/**
	 * Fourth component of the composite's Grade vector.
	 */
	public float keepHot;
	/// Weight of the synthetic layer; lowers the upscale and feeds the bloom prefilter
	public float synthetic;

	/// Frame-rate throttle target; at or below 0.5 it is off
	public float stepFps;

	/// Tape effect amount
	public float tape;

	/// Rewind position; negative when inactive
	public float rewind = -1F;
	/// Tear strength of the rewind effect
	public float rewindTear;

	/// Resets every value to its neutral default
	public void reset() {
		this.zoomBlur = 0F;
		this.desaturate = 0F;
		this.aberration = 0F;
		this.shake = 0F;
		this.flash = 0F;
		this.flashR = this.flashG = this.flashB = 0F;
		this.vignette = 0F;
		this.vignetteR = this.vignetteG = this.vignetteB = 0F;
		this.impact = 0F;
		this.impactMode = 0F;
		this.impactX = 0.5F;
		this.impactY = 0.5F;
		this.bloom = 0F;
		this.bloomRadius = 0F;
		this.freeze = 0F;
		this.afterimage = 0F;
		this.contrast = 0F;
		this.grain = 0F;
		this.keepHot = 0F;
		this.synthetic = 0F;
		this.stepFps = 0F;
		this.tape = 0F;
		this.rewind = -1F;
		this.rewindTear = 0F;
	}

	/** True when no effect is requesting the post pass. */
	public boolean idle() {
		// Bloom, bloomRadius, keepHot, synthetic and rewindTear are not checked; stepFps and tape
		// use the same 0.5 on/off line as the renderer.
		return this.shake < 1.0E-4F && this.aberration < 1.0E-4F && this.desaturate < 1.0E-4F
			&& this.zoomBlur < 1.0E-4F && this.flash < 1.0E-4F && this.vignette < 1.0E-4F
			&& this.impact < 1.0E-4F && this.freeze < 1.0E-4F && this.afterimage < 1.0E-4F
			&& this.contrast < 1.0E-4F && this.grain < 1.0E-4F
			&& this.stepFps < 0.5F && this.tape < 0.5F
			&& this.rewind < 0F;
	}

	/** Flash: keeps the strongest request and adopts its color. */
	public void addFlash(int rgb, float strength) {
		// An equal strength keeps the earlier color.
		if (strength <= this.flash) return;
		this.flash = strength;
		// 0xFF8000 gives 1.0, about 0.502 and 0.0.
		this.flashR = ((rgb >> 16) & 0xFF) / 255.0F;
		this.flashG = ((rgb >> 8) & 0xFF) / 255.0F;
		this.flashB = (rgb & 0xFF) / 255.0F;
	}

	/**
	 * Impact: keeps the strongest request with its mode and screen-space anchor.
	 */
	public void addImpact(float strength, int mode, float x, float y) {
		if (strength <= this.impact) return;
		this.impact = strength;
		// The whole request is adopted together, so mode and anchor always belong to the strongest
		// impact.
		this.impactMode = mode;
		this.impactX = x;
		this.impactY = y;
	}

	/** Vignette: keeps the strongest request and adopts its color. */
	public void addVignette(int rgb, float strength) {
		if (strength <= this.vignette) return;
		this.vignette = strength;
		this.vignetteR = ((rgb >> 16) & 0xFF) / 255.0F;
		this.vignetteG = ((rgb >> 8) & 0xFF) / 255.0F;
		this.vignetteB = (rgb & 0xFF) / 255.0F;
	}
}
