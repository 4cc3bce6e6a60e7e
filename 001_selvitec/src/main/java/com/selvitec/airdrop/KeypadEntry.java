package com.selvitec.airdrop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keypad entry policy: wellformedness, reach and per-player rate limiting.
 * The block entity owns the state machine (KeypadLock); this gates what reaches it.
 * Everything arriving from the client is re-validated here.
 */
public final class KeypadEntry {
    /** What the player is told when an entry is attempted. */
    public enum Reply {
        BAD_FORMAT,
        TOO_FAR,
        RATE_LIMITED,
        NOT_KEYPAD,
        WRONG,
        LOCKED_OUT,
        WRONG_LOCKED_NOW,
        CORRECT_OPENED
    }

    /**
     * One timestamp per player UUID, shared by every keypad in every level.
     */
    private static final Map<UUID, Long> LAST_ENTRY = new HashMap<>();

    private KeypadEntry() {}

    /** 6 digits, nothing else — no sign, no whitespace, no letters. */
    public static boolean wellFormed(String code) {
        // Only ASCII '0' to '9' pass. Other Unicode digits, signs and spaces fail.
        if (code == null || code.length() != AirdropRules.KEYPAD_CODE_LENGTH) return false;
        for (int i = 0; i < code.length(); i++) {
            char ch = code.charAt(i);
            if (ch < '0' || ch > '9') return false;
        }
        return true;
    }

    /**
     * The full server-side gate, in order: format, reach, a locked and unopened crate at
     * the position, rate limit, then the code itself.
     */
    public static Reply enter(
            ServerLevel level, ServerPlayer player, BlockPos pos, String code, long nowTick) {
        if (!wellFormed(code)) return Reply.BAD_FORMAT;
        // Format, reach and crate are checked before the rate-limit stamp. Rejected entries for
        // those reasons never use up the player's slot. Reach comes before the block lookup, so a
        // far position loads no chunk.
        final double reach = AirdropRules.KEYPAD_REACH;
        // Compares squared distance to the block centre: 6 blocks gives a limit of 36.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                > reach * reach) {
            return Reply.TOO_FAR;
        }
        if (!(level.getBlockEntity(pos) instanceof SupplyCrateBlockEntity crate)
                || !crate.isKeypadLocked()
                || crate.hasBeenOpened()) {
            return Reply.NOT_KEYPAD;
        }
        UUID id = player.getUUID();
        Long last = LAST_ENTRY.get(id);
        if (last != null && nowTick - last < AirdropRules.KEYPAD_ENTRY_INTERVAL_TICKS) return Reply.RATE_LIMITED; // 4 entries/sec max
        // Stamped before the code is checked, so wrong entries also count toward the 5-tick gap.
        LAST_ENTRY.put(id, nowTick);
        return switch (crate.enterCode(level, id, code, nowTick)) {
            case LOCKED_OUT -> Reply.LOCKED_OUT;
            case WRONG -> Reply.WRONG;
            case WRONG_LOCKED_NOW -> Reply.WRONG_LOCKED_NOW;
            case CORRECT_OPENED -> Reply.CORRECT_OPENED;
        };
    }

    // Drops the player's rate-limit entry so the map doesn't keep every UUID forever.
    public static void forget(UUID player) {
        LAST_ENTRY.remove(player);
    }
}
