/*
 * Wraps a GeckoLib bone snapshot so pose code can nudge its translation, rotation and scale or
 * hide it, with every edit a no-op while no snapshot is set. The same handle can be rebound with
 * of and chained into an edit.
 */
package com.selvitec.client.creature.geo;

import com.geckolib.animation.state.BoneSnapshot;

/**
 * A handle on one GeckoLib bone snapshot. Every edit is skipped when no
 * snapshot is set.
 */
public final class PoseBone {

	private BoneSnapshot snap;

	/**
	 * Accepts null, which makes later edits do nothing until another snapshot is bound.
	 */
	public PoseBone of(final BoneSnapshot snapshot) {
		this.snap = snapshot;
		return this;
	}

	/** False when there is no such bone. */
	public boolean exists() {
		return this.snap != null;
	}

	/** The raw snapshot, for edits the helpers don't cover. */
	public BoneSnapshot snapshot() {
		return this.snap;
	}

	/**
	 * Each add method adds its delta, narrowed to float, to the current value, so several edits in
	 * one frame accumulate.
	 */
	public void addPosX(final double d) {
		if (this.snap != null) {
			this.snap.setTranslateX(this.snap.getTranslateX() + (float) d);
		}
	}

	public void addPosY(final double d) {
		if (this.snap != null) {
			this.snap.setTranslateY(this.snap.getTranslateY() + (float) d);
		}
	}

	public void addPosZ(final double d) {
		if (this.snap != null) {
			this.snap.setTranslateZ(this.snap.getTranslateZ() + (float) d);
		}
	}

	public void addRotX(final double d) {
		if (this.snap != null) {
			this.snap.setRotX(this.snap.getRotX() + (float) d);
		}
	}

	public void addRotY(final double d) {
		if (this.snap != null) {
			this.snap.setRotY(this.snap.getRotY() + (float) d);
		}
	}

	public void addRotZ(final double d) {
		if (this.snap != null) {
			this.snap.setRotZ(this.snap.getRotZ() + (float) d);
		}
	}

	public void multiplyScale(final float x, final float y, final float z) {
		if (this.snap != null) {
			this.snap.setScale(this.snap.getScaleX() * x, this.snap.getScaleY() * y, this.snap.getScaleZ() * z);
		}
	}

	public float getScaleY() {
		return this.snap == null ? 1.0F : this.snap.getScaleY();
	}

	/**
	 * Assigns the Y scale outright, unlike multiplyScale.
	 */
	public void setScaleY(final float factor) {
		if (this.snap != null) {
			this.snap.setScaleY(factor);
		}
	}

	/** Assigns the X rotation outright. */
	public void setRotX(final float radians) {
		if (this.snap != null) {
			this.snap.setRotX(radians);
		}
	}

	/**
	 * Both flags are set, so the bone's children are skipped too.
	 */
	public void setHidden(final boolean hidden) {
		if (this.snap != null) {
			this.snap.skipRender(hidden);
			this.snap.skipChildrenRender(hidden);
		}
	}

	/**
	 * A missing bone counts as hidden.
	 */
	public boolean isHidden() {
		return this.snap == null || this.snap.isHidden();
	}
}
