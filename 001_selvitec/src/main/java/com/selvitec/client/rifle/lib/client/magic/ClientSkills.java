package com.selvitec.client.rifle.lib.client.magic;

import com.selvitec.client.rifle.lib.RifleSkillInfo;

import net.minecraft.client.Minecraft;

/**
 * Client-side cooldown state for the one skill.
 */
public final class ClientSkills {
    /** Game time at which the skill is ready again. */
    private static long readyAt;

    /** Records the first remaining cooldown in ticks; total is ignored. */
    public static void apply(String heldId, int[] remaining, int[] total) {
        Minecraft mc = Minecraft.getInstance();
        long now = mc.level == null ? 0L : mc.level.getGameTime();
        // Stored as an absolute game time. Now 1000 with 600 remaining gives readyAt 1600. An
        // empty array means the skill is ready. Without a level, now counts as 0.
        readyAt = remaining.length == 0 ? 0L : now + remaining[0];
    }

    /** The skill's remaining cooldown ticks. */
    public static int remaining(RifleSkillInfo info) {
        Minecraft mc = Minecraft.getInstance();
        // Clamped at 0 once readyAt has passed. Without a level, the remaining time is always 0.
        return mc.level == null ? 0 : (int) Math.max(0L, readyAt - mc.level.getGameTime());
    }

    /** Clears the cooldown state. */
    public static void clear() { readyAt = 0L; }

    /**
     * Static state only; this class is never instantiated.
     */
    private ClientSkills() {}
}
