package com.selvitec.airdrop;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * One ledger per level of the chunks that supply drops keep force-loaded, created on first use.
 */
public final class SupplyDropTickets {

    private static final Map<ResourceKey<Level>, TicketLedger> LEDGERS = new HashMap<>();

    private SupplyDropTickets() {
    }

    /**
     * X goes in the high 32 bits and Z in the low 32; masking Z keeps a negative Z from
     * sign-extending over X. Example: (1, -1) packs to 0x00000001FFFFFFFF and unpacks back to 1
     * and -1.
     */
    public static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    public static int chunkX(long key) {
        return (int) (key >> 32);
    }

    public static int chunkZ(long key) {
        return (int) key;
    }

    public static TicketLedger ledgerFor(ServerLevel level) {
        return LEDGERS.computeIfAbsent(level.dimension(), dimension -> new TicketLedger());
    }

    /** Releases every chunk this level's ledger holds and stops force-loading it. */
    public static void releaseAll(ServerLevel level) {
        // Uses get rather than computeIfAbsent, so a level never used by drops is not given a
        // ledger here.
        TicketLedger ledger = LEDGERS.get(level.dimension());
        if (ledger == null) return;
        for (long key : ledger.releaseAll()) {
            // Un-forced regardless of refcount, because releaseAll drops every reference at once.
            level.setChunkForced(chunkX(key), chunkZ(key), false);
        }
    }

    public static int heldIn(ServerLevel level) {
        TicketLedger ledger = LEDGERS.get(level.dimension());
        return ledger == null ? 0 : ledger.held();
    }
}
