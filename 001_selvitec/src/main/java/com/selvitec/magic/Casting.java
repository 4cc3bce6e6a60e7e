package com.selvitec.magic;

import com.selvitec.network.CooldownPayload;
import com.selvitec.network.SelvitecNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of casting: checks a cast request against the held item and the player's cooldowns, starts the
 * skill's spell through its set, and keeps each player's client in step with a {@link CooldownPayload}.
 */
public final class Casting {
    /** Server tick at which each skill (by global index) is ready again, per player. */
    private static final Map<UUID, int[]> READY_AT = new HashMap<>();

    private Casting() {}

    /** A cast request from the client, with the skill's global index as sent. */
    public static void request(ServerPlayer player, int index) {
        final Skill skill = SkillSet.byIndex(index);
        // Unknown indexes, spectators and requests without the set's item in hand are dropped.
        if (skill == null || player.isSpectator()) return;
        final SkillSet set = SkillSet.of(skill);
        if (!MagicItem.holds(player, set)) return;
        final int remaining = remaining(player, index);
        if (remaining > 0) {
            // Same message and rounding as the client's own check: 21 ticks show 2 seconds.
            deny(player, Component.translatable("message.selvitec.skill.recharging", skill.title(), (remaining + 19) / 20));
            syncCooldowns(player);
            return;
        }
        // The cooldown only starts when the spell did start.
        if (set.cast(player, skill)) {
            readyAt(player)[index] = now(player) + skill.cooldown();
            syncCooldowns(player);
        }
    }

    /** Tells the player why a cast was refused, on the action bar. */
    public static void deny(ServerPlayer player, Component message) {
        player.sendOverlayMessage(message.copy().withStyle(ChatFormatting.DARK_PURPLE));
    }

    /** Sends the player the remaining and total ticks of every skill. */
    public static void syncCooldowns(ServerPlayer player) {
        final int count = SkillSet.skillCount();
        final int[] remaining = new int[count], total = new int[count];
        for (int i = 0; i < count; i++) {
            remaining[i] = remaining(player, i);
            total[i] = SkillSet.byIndex(i).cooldown();
        }
        SelvitecNetwork.sendToClient(player, new CooldownPayload(remaining, total));
    }

    /** Forgets every cooldown, for the next server started in this process. */
    public static void clear() {
        READY_AT.clear();
    }

    private static int remaining(ServerPlayer player, int index) {
        final int[] ready = READY_AT.get(player.getUUID());
        return ready == null || index >= ready.length ? 0 : Math.max(0, ready[index] - now(player));
    }

    private static int[] readyAt(ServerPlayer player) {
        int[] ready = READY_AT.get(player.getUUID());
        // Sized to the skills known now; a set registered later grows it.
        if (ready == null || ready.length < SkillSet.skillCount()) {
            final int[] grown = new int[SkillSet.skillCount()];
            if (ready != null) System.arraycopy(ready, 0, grown, 0, ready.length);
            READY_AT.put(player.getUUID(), ready = grown);
        }
        return ready;
    }

    private static int now(ServerPlayer player) {
        return player.level().getServer().getTickCount();
    }
}
