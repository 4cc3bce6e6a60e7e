package com.selvitec.airdrop;

/**
 * Pure constants and decision helpers for supply airdrops. No Minecraft types.
 */
public final class AirdropRules {
    private AirdropRules() {}

    /**
     * Grades run from 1 to this value. clampGrade enforces the range.
     */
    public static final int SUPPLY_GRADES = 3;

    // --- keypad lock ---

    /** Number of digits in a keypad code. */
    public static final int KEYPAD_CODE_LENGTH = 6;

    /** Wrong tries allowed before the keypad locks out. */
    public static final int KEYPAD_MAX_WRONG_TRIES = 5;

    /** Keypad lockout length, and the damage dealt per wrong try. */
    public static final long KEYPAD_LOCKOUT_TICKS = 1200L;
    /**
     * A wrong try deals no damage at this value.
     */
    public static final float KEYPAD_WRONG_TRY_DAMAGE = 0.0f;
    public static final long KEYPAD_ENTRY_INTERVAL_TICKS = 5;
    public static final double KEYPAD_REACH = 6.0;

    /** World drops: off by default, one every N days (at least 1). */
    public static final boolean WORLD_DROPS_DEFAULT = false;
    public static final int WORLD_DROP_GAP_DAYS_DEFAULT = 10;
    public static final int WORLD_DROP_GAP_DAYS_MIN = 1;
    /**
     * One in-game day in ticks.
     */
    public static final long TICKS_PER_DAY = 24000L;
    /** Clock offset the world-drop schedule counts from. */
    public static final long WORLD_DROP_OFFSET_TICKS = 100L;

    /** Number of flare-launcher tiers. */
    public static final int FLARE_GUN_TIERS = 3;
    /**
     * Holds one entry per flare tier. At 2.2 blocks per tick, 35 ticks is about 77 blocks of
     * flight.
     */
    public static final int[] FLARE_FLIGHT_TICKS = {35, 35, 35}; // flight ticks per tier
    /** Flare travel speed in blocks per tick. */
    public static final double FLARE_SPEED_PER_TICK = 2.2;
    public static final boolean ENEMY_ARRIVAL_DEFAULT = false;
    public static final boolean THEFT_DEFAULT = false;
    public static final int THEFT_AREA_BLOCKS = 50;
    public static final long THEFT_AFTER_TICKS = 6000;
    public static final long EXPIRY_AFTER_TICKS = 20000;

    /** Chunk tickets: off by default, capped per world. */
    public static final boolean CHUNK_TICKET_DEFAULT = false;
    /**
     * Per-world limit on force-loaded chunk tickets held by drops.
     */
    public static final int CHUNK_TICKET_CAP_PER_WORLD = 8;
    /** Random-target drops allowed per world per gap. */
    public static final int RANDOM_TARGET_CAP_PER_WORLD_PER_GAP = 1;

    // Player-call limits: a per-player cooldown and a per-world live-crate cap, separate from the
    // world-drop scheduler's own cap above.
    /** One in-game day at 20 ticks per second. */
    public static final long PLAYER_CALL_COOLDOWN_TICKS = 24000L;
    public static final int LIVE_CRATES_PER_WORLD = 8;
    public static final int CHUNK_TICKETS_PER_WORLD = 8;

    /** Supply plane speed in blocks per tick. */
    public static final double PLANE_SPEED_PER_TICK = 3.0;
    /** Spacing, in blocks, between path checks. */
    public static final double PATH_CHECK_BLOCKS = 8.0;
    /** Coarse step, in blocks, per entity-ticking check. */
    public static final double ENTITY_TICK_STEP = 16.0;

    /**
     * Maps any int into 1..SUPPLY_GRADES.
     */
    public static int clampGrade(int grade) {
        return Math.max(1, Math.min(SUPPLY_GRADES, grade));
    }

    // --- start distance, height and drift ---
    public static final double START_DISTANCE_MIN = 0.0;
    public static final double START_DISTANCE_MAX = 512.0;
    public static final double START_DISTANCE_DEFAULT = 262.0;
    public static final double HEIGHT_MIN = 100.0;
    public static final double HEIGHT_MAX = 320.0;
    public static final double HEIGHT_DEFAULT = 200.0;
    public static final double DRIFT_MAX_LIMIT = 1024.0;
    public static final String DRIFT_DEFAULT = "50,100";

    public static double clampStartDistance(double blocks) {
        // NaN is checked first because Math.min and Math.max would pass it through. Infinities
        // clamp to the bounds.
        if (Double.isNaN(blocks)) return START_DISTANCE_DEFAULT;
        return Math.max(START_DISTANCE_MIN, Math.min(START_DISTANCE_MAX, blocks));
    }

    public static double clampHeight(double blocks) {
        // Same NaN rule, e.g. 50 becomes 100 and 400 becomes 320.
        if (Double.isNaN(blocks)) return HEIGHT_DEFAULT;
        return Math.max(HEIGHT_MIN, Math.min(HEIGHT_MAX, blocks));
    }

    /** Parses the "MIN,MAX" drift config string; malformed input falls back to the default pair. */
    public static double[] parseDrift(String config) {
        double min = 50;
        double max = 100;
        if (config != null) {
            String[] parts = config.split(",");
            if (parts.length == 2) {
                try {
                    min = Double.parseDouble(parts[0].trim());
                    max = Double.parseDouble(parts[1].trim());
                } catch (NumberFormatException malformed) {
                    min = 50;
                    max = 100;
                }
            }
        }
        if (Double.isNaN(min) || Double.isNaN(max)) {
            min = 50;
            max = 100;
        }
        // Reversed bounds are swapped, so the result is ordered min, max.
        if (min > max) {
            double swap = min;
            min = max;
            max = swap;
        }
        min = Math.max(0.0, Math.min(DRIFT_MAX_LIMIT, min));
        max = Math.max(0.0, Math.min(DRIFT_MAX_LIMIT, max));
        return new double[] {min, max};
    }

    public static final int MAX_LOOT_LEVEL = 5;

    /**
     * The world-drop schedule.
     *
     * <p>A drop is due whenever the distance of {@code dayTime} from the offset is a non-zero
     * multiple of {@code gapDays} days. The level is the number of gaps elapsed, clamped to
     * [1, {@code topLevel}]. Returns the level to spawn, or {@code 0} when no drop is due.
     */
    public static int worldDropLevel(long dayTime, int gapDays, int topLevel) {
        // A gap below 1 is treated as 1 day.
        int gap = Math.max(1, gapDays);
        // Long multiplication keeps large gaps from overflowing int.
        long period = (long) gap * TICKS_PER_DAY;
        // With a 10-day gap, dayTime 240100 is one period past the offset and gives level 1.
        // 480100 gives 2, and 100 gives 0.
        long sinceFirst = Math.abs(dayTime - WORLD_DROP_OFFSET_TICKS);
        if (sinceFirst == 0L || sinceFirst % period != 0L) {
            return 0;
        }
        long level = sinceFirst / period; // 1, 2, 3, ...
        if (level < 1L) level = 1L;
        // Never exceeds topLevel, however many gaps have passed.
        if (level > topLevel) level = topLevel;
        return (int) level;
    }

}
