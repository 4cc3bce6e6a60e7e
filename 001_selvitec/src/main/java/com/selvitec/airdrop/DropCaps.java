package com.selvitec.airdrop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The player-call caps: a per-player call cooldown and a per-world live-crate limit.
 */
public final class DropCaps {
    public static final long PLAYER_CALL_COOLDOWN_TICKS = AirdropRules.PLAYER_CALL_COOLDOWN_TICKS;
    public static final int LIVE_CRATES_PER_WORLD = AirdropRules.LIVE_CRATES_PER_WORLD;

    /**
     * In memory per instance, not saved with the world.
     */
    private final Map<UUID, Long> lastCall = new HashMap<>();

    /** True when the player's cooldown has elapsed (never called, or a full period has passed). */
    public boolean mayCall(UUID player, long nowTick) {
        Long last = lastCall.get(player);
        // A call at tick 1000 allows the next one from tick 25000.
        return last == null || nowTick - last >= PLAYER_CALL_COOLDOWN_TICKS;
    }

    public void recordCall(UUID player, long nowTick) {
        lastCall.put(player, nowTick);
    }

    /** True when the world can take one more live crate. */
    public static boolean mayAddCrate(int liveCrates) {
        // With a cap of 8, a world holding 7 live crates may take one more and a world holding 8
        // may not.
        return liveCrates < LIVE_CRATES_PER_WORLD;
    }
}
