package com.selvitec.arcana.dataattachments.arcana;

/**
 * Balance constants of the Arcana mana system.
 */
public final class ManaBalance {

    private ManaBalance() {
    }

    /** Base cap plus the one-time start bonus. */
    public static final int START_MAX_MANA = 1000;

    /** Base mana cap; also the max mana assumed when none is stored. */
    public static final int BASE_MAX_MANA = 100;

    /** One-time bonus added to stored and max mana when loading data saved with an older layout. */
    public static final int START_BONUS = START_MAX_MANA - BASE_MAX_MANA;

    /** Stored-mana layout version. Data without this key, or with an older one, gets {@link #START_BONUS} on load. */
    public static final int LAYOUT = 2;

    /**
     * Returns the part of the max mana above {@link #START_BONUS}, never negative.
     */
    public static int scaling(int maxMana) {
        // For example, 1000 gives 100, 950 gives 50 and 900 or less gives 0.
        return Math.max(0, maxMana - START_BONUS);
    }
}
