package com.selvitec.avatar.permissions;

/**
 * A permission an avatar may be granted, and the levels that players are trusted at.
 */
public final class Permissions {
    private Permissions() {
    }

    /**
     * Trust levels, lowest first; {@link #index} is the order they rank in and the number that
     * travels on the wire.
     */
    public enum Category {
        BLOCKED(0),
        DEFAULT(1),
        HIGH(2),
        MAX(3);

        public final int index;

        Category(int index) {
            this.index = index;
        }
    }
}
