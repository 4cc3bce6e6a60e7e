package com.selvitec.airdrop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bookkeeper for forced chunks: at most {@value #CAP_PER_WORLD} distinct chunks held per world,
 * refcounted. Pure set arithmetic — the Minecraft calls happen in the caller.
 */
public final class TicketLedger {

    /**
     * Counts distinct chunks, not references.
     */
    public static final int CAP_PER_WORLD = AirdropRules.CHUNK_TICKET_CAP_PER_WORLD;

    private final Map<Long, Integer> holders = new HashMap<>();

    /** True if the chunk is now held (newly, or with its refcount bumped); false if the cap refuses a new chunk. */
    public boolean acquire(long chunk) {
        Integer held = holders.get(chunk);
        // Re-acquiring a chunk already held always succeeds, even at the cap.
        if (held != null) {
            holders.put(chunk, held + 1);
            return true;
        }
        if (holders.size() >= CAP_PER_WORLD) {
            return false; // the cap: no ninth forced chunk
        }
        holders.put(chunk, 1);
        return true;
    }

    /** True if the last reference dropped and the caller should un-pin the chunk. */
    public boolean release(long chunk) {
        Integer held = holders.get(chunk);
        // Releasing a chunk that isn't held is a no-op, so counts never go negative.
        if (held == null) {
            return false;
        }
        if (held > 1) {
            holders.put(chunk, held - 1);
            return false;
        }
        // Removed rather than stored as zero, so held() counts only chunks still pinned.
        holders.remove(chunk);
        return true;
    }

    /** Everything released at once; returns the chunks that were held. */
    public Set<Long> releaseAll() {
        // Copied before clearing, since keySet is a live view that clear would empty.
        Set<Long> released = new HashSet<>(holders.keySet());
        holders.clear();
        return released;
    }

    public int held() {
        return holders.size();
    }
}
