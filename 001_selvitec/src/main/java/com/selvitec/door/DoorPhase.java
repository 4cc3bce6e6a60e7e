package com.selvitec.door;

/// Where a door sits in its animation cycle.
public enum DoorPhase {
	/**
	 * byOrdinal maps ints back by declaration order, so reordering constants changes what each int
	 * means.
	 */
	CLOSED,
	OPENING,
	OPEN,
	CLOSING;

	/**
	 * True in OPENING and OPEN.
	 */
	public boolean opensOrOpen() {
		return this == OPENING || this == OPEN;
	}

	/// Falls back to `CLOSED` for an out-of-range ordinal.
	static DoorPhase byOrdinal(int ordinal) {
		DoorPhase[] all = values();
		return ordinal >= 0 && ordinal < all.length ? all[ordinal] : CLOSED;
	}
}
