package com.selvitec.client.rifle.anim;

/**
 * Immutable per-frame animation state for a rig part.
 */
public final class AnimState {
    /**
     * All fields are final with no setters, so one instance can be shared, as NONE is.
     */
    private final float charge, chargeFraction;
    private final int tier;
    private final boolean fullyCharged;
    private final float shotTime;                           // negative = unset
    private final float tuning;
    private final float time;
    private final boolean firstPerson;
    private final boolean rightHanded;

	/**
	 * Values are stored as given, without checks. A negative shot time means unset, as NONE's -1
	 * does, and a charge of zero or less counts as none.
	 */
	public AnimState(float charge, float chargeFraction, int tier, boolean fullyCharged, float shotTime, float tuning, float time, boolean firstPerson, boolean rightHanded) {
        this.charge = charge;
        this.chargeFraction = chargeFraction;
        this.tier = tier;
        this.fullyCharged = fullyCharged;
        this.shotTime = shotTime;
        this.tuning = tuning;
        this.time = time;
        this.firstPerson = firstPerson;
        this.rightHanded = rightHanded;
    }

    /** No motion, no shot time set, first person and right-handed. */
    public static final AnimState NONE = new AnimState(0f, 0f, 0, false, -1f, 0f, 0f, true, true);

    /** Whether the charge is positive. */
    public boolean hasCharge() { return charge > 0f; }

    /** Whether a shot time is set ({@code >= 0}); a negative value means unset. */
    public boolean hasShotTime() { return shotTime >= 0f; }

    public float getCharge() { return charge; }
    public float getChargeFraction() { return chargeFraction; }
    public int getTier() { return tier; }
    public boolean isFullyCharged() { return fullyCharged; }
    public float getShotTime() { return shotTime; }
    public float getTuning() { return tuning; }
    public float getTime() { return time; }
    public boolean isFirstPerson() { return firstPerson; }
    public boolean isRightHanded() { return rightHanded; }
}
