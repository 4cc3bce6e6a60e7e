package com.selvitec.door;

/**
 * How a door may be triggered: by hand, by redstone, or both. Set per
 * {@link SelvitecDoorKind#redstone}.
 */
public enum RedstoneMode {
	/** Hand and redstone both work. */
	STANDARD,
	/** Redstone only; hand-opening disabled. */
	REDSTONE_ONLY,
	/** Redstone works; hand-opening is blocked while the door is powered. */
	REDSTONE_LOCK,
	/** Hand only; redstone does not move the door. */
	HAND_ONLY
}
