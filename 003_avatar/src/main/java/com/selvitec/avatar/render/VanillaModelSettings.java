package com.selvitec.avatar.render;

public final class VanillaModelSettings {
    
	/** part order: 0 head, 1 body, 2 rightArm, 3 leftArm, 4 rightLeg, 5 leftLeg */
	public static final String[] PARTS = { "head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg" };
	
	private static final boolean[] HIDDEN = new boolean[PARTS.length];
	private static final boolean[] POSED = new boolean[PARTS.length];
	/**
	 * Three radians per part: part i uses slots i*3, i*3+1 and i*3+2. Part 2 therefore uses slots
	 * 6 to 8.
	 */
	private static final float[] POSE_RAD = new float[PARTS.length * 3];
	
	private static volatile boolean active;
	private static volatile boolean resetPending;
	
    private VanillaModelSettings() { }
    
	public static int indexOf(String part) {
		for (int i = 0; i < PARTS.length; i++) if (PARTS[i].equals(part)) return i;
		return -1;
	}
	
	/** True once a part has been hidden/shown or posed, until clear(). */
	public static boolean active() { return active; }
	
	/** True while part overrides are set or a reset after clear() is still pending. */
	public static boolean needsPass() { return active || resetPending; }
	
	/** Marks the pending reset as done. */
	public static void resetApplied() { resetPending = false; }
	
	/**
	 * Indexes are not checked. Resolve names through indexOf first, since -1 would throw.
	 */
	public static void setVisible(int i, boolean v) { HIDDEN[i] = !v; active = true; }
	
	public static boolean visible(int i) { return !HIDDEN[i]; }
	
	/** degrees → stored radians (vanilla model rotations are rad). */
	public static void setPose(int i, float xDeg, float yDeg, float zDeg) {
		// setPose(2, 90, 0, 0) stores about 1.5708 in slot 6.
		POSED[i] = true;
		POSE_RAD[i * 3    ] = (float) Math.toRadians(xDeg);
		POSE_RAD[i * 3 + 1] = (float) Math.toRadians(yDeg);
		POSE_RAD[i * 3 + 2] = (float) Math.toRadians(zDeg);
		active = true;
	}
	
	public static boolean posed(int i) { return POSED[i]; }
	
	/** axis: 0 = x, 1 = y, 2 = z. */
	public static float poseRadians(int i, int axis) { return POSE_RAD[i * 3 + axis]; }
	
	/** Drops all hidden/posed flags and marks a reset as pending. */
	public static void clear() {
		// Stored angles are kept. Only the flags reset, so posed() reads false until the next
		// setPose.
		for (int i = 0; i < PARTS.length; i++) {
			HIDDEN[i] = false;
			POSED[i] = false;
		}
		active = false;
		// Keeps needsPass true for one more pass, so the parts can be restored after the overrides
		// are dropped.
		resetPending = true;
	}
	
}
