package com.selvitec.airdrop;

import java.util.function.IntPredicate;

/**
 * The crate's whole descent, planned once on its first entity tick: scan down from the spawn Y
 * for the first replaceable block resting on solid ground. The crate lands there, or the drop is
 * cancelled when no such block exists above the world floor or the fall would take too long.
 *
 * <p>Pure decision surface over abstract column reads; the caller adapts real world reads
 * through the two predicates.
 */
public final class CrateDescent {
    private CrateDescent() {}

    /** A fixed descent rate: blocks fallen per tick (not gravity-accelerating). */
    public static final double FALL_BLOCKS_PER_TICK = 0.4;

    /**
     * A hard tick cap on a single descent; a landing further below than
     * {@link #FALL_BLOCKS_PER_TICK} × this cancels the drop.
     */
    public static final int MAX_FALL_TICKS = 2400;

    public enum Outcome {
        /** The crate rests on the first replaceable-over-solid block in the column. */
        LANDED,
        /** No qualifying block between the spawn Y and the world floor. */
        CANCELLED_NO_LANDING,
        /** The landing lies further than {@link #MAX_FALL_TICKS} of descent below. */
        CANCELLED_TIMEOUT
    }

    public record Plan(Outcome outcome, int landY, int ticks) {}

    /**
     * @param startY the crate's spawn Y, where the scan starts
     * @param minY the world's lowest y ({@code ServerLevel.getMinY()})
     * @param solidAt isSolid query for column y in the target column
     * @param replaceableAt whether the block at column y can be replaced
     *     ({@code BlockState.canBeReplaced()} in production)
     */
    public static Plan plan(int startY, int minY, IntPredicate solidAt, IntPredicate replaceableAt) {
        // Stops once y - 1 would be below minY, so solidAt is never asked about a block under the
        // world floor.
        for (int y = startY; y - 1 >= minY; y--) {
            if (replaceableAt.test(y) && solidAt.test(y - 1)) {
                // The spawn block itself can qualify, giving a zero-tick fall.
                int fell = startY - y;
                // A 5-block fall takes 13 ticks (5 / 0.4 = 12.5, rounded up). The 2400-tick cap
                // means falls beyond about 960 blocks cancel.
                int ticks = (int) Math.ceil(fell / FALL_BLOCKS_PER_TICK);
                if (ticks > MAX_FALL_TICKS) {
                    // Reports the found y, but ticks are capped at MAX_FALL_TICKS.
                    return new Plan(Outcome.CANCELLED_TIMEOUT, y, MAX_FALL_TICKS);
                }
                return new Plan(Outcome.LANDED, y, ticks);
            }
        }
        // With no landing, minY and zero ticks are reported.
        return new Plan(Outcome.CANCELLED_NO_LANDING, minY, 0);
    }
}
