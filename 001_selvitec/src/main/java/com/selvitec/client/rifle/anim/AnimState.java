package com.selvitec.client.rifle.anim;

/**
 * Immutable per-frame animation state for a rig part.
 */
public final class AnimState {
    /**
     * All fields are final with no setters, so one instance can be shared, as NONE is.
     */
    private final float recoil, sway;
    private final int frames;
    private final boolean looping;
    private final float duration;                           // negative = unset
    private final float tilt;
    private final float lift;
    private final boolean smooth;
    private final boolean visible;

	/**
	 * Values are stored as given, without checks. A negative duration means unset, as NONE's -1
	 * does, and a recoil of zero or less counts as none.
	 */
	public AnimState(float recoil, float sway, int frames, boolean looping, float duration, float tilt, float lift, boolean smooth, boolean visible) {
        this.recoil = recoil;
        this.sway = sway;
        this.frames = frames;
        this.looping = looping;
        this.duration = duration;
        this.tilt = tilt;
        this.lift = lift;
        this.smooth = smooth;
        this.visible = visible;
    }

    /** No motion, no duration set, smooth and visible. */
    public static final AnimState NONE = new AnimState(0f, 0f, 0, false, -1f, 0f, 0f, true, true);

    /** Whether the recoil is positive. */
    public boolean hasRecoil() { return recoil > 0f; }

    /** Whether a duration is set ({@code >= 0}); a negative value means unset. */
    public boolean hasDuration() { return duration >= 0f; }

    public float getRecoil() { return recoil; }
    public float getSway() { return sway; }
    public int getFrames() { return frames; }
    public boolean isLooping() { return looping; }
    public float getDuration() { return duration; }
    public float getTilt() { return tilt; }
    public float getLift() { return lift; }
    public boolean isSmooth() { return smooth; }
    public boolean isVisible() { return visible; }
}
