package com.selvitec.ultrafast.combat;

import com.selvitec.ultrafast.item.consumable.TimedUseItem;
import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Server-wide combat timing state: draw readiness per player and a delayed-action scheduler. Ticked from the overworld's server tick. */
public final class CombatProperties {
    private CombatProperties() {
    }

    private record Delayed(long due, Runnable action) {
    }

    // a player is "drawn" only once their full draw time has elapsed since holding the item
    private static final Map<Player, ItemStack> HELD = new WeakHashMap<>();
    /**
     * Absolute game tick at which each player's current draw completes. Weak keys let entries go
     * once a player is no longer referenced.
     */
    private static final Map<Player, Long> DRAWN_AT = new WeakHashMap<>();
    private static final List<Delayed> DELAYED = new ArrayList<>();

    public static void init() {
        // Everything is timed against overworld game time, so `due` values passed to schedule must
        // be overworld ticks too.
        ServerTickEvents.END_SERVER_TICK.register(server -> tick(server.overworld()));
    }

    /** Call every tick with the stack actually in the held slot; records when it was readied so draw time is enforceable. */
    public static void heldTick(ItemStack held, Player player, long gameTime, int drawTicks) {
        // Reference comparison: only a different stack object restarts the draw, even if its
        // contents are equal.
        if (HELD.get(player) == held) {
            return;
        }
        ItemStack previous = HELD.put(player, held);
        // switching away from the previous item costs its put-away time before the next draw can begin
        DRAWN_AT.put(player, gameTime + putAwayOf(previous) + drawTicks);
    }

    /** True once the held item has finished its draw time. */
    public static boolean drawn(Player player, long gameTime) {
        // A player never passed to heldTick defaults to 0 and so counts as drawn.
        return gameTime >= DRAWN_AT.getOrDefault(player, 0L);
    }

    public static void schedule(long gameTime, long due, Runnable action) {
        // Anything already due runs immediately on the caller's thread instead of waiting a tick.
        if (due <= gameTime) {
            action.run();
        } else {
            DELAYED.add(new Delayed(due, action));
        }
    }

    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        List<Delayed> ready = new ArrayList<>();
        Iterator<Delayed> it = DELAYED.iterator();
        while (it.hasNext()) {
            Delayed delayed = it.next();
            if (now >= delayed.due()) {
                // Removed before running, so each action runs at most once even if it throws.
                it.remove();
                ready.add(delayed);
            }
        }
        for (Delayed delayed : ready) {
            delayed.action().run();
        }
    }

    public static int pending() {
        return DELAYED.size();
    }

    private static int putAwayOf(ItemStack stack) {
        if (stack == null) {
            return 0;
        }
        if (stack.getItem() instanceof TimedUseItem timed) {
            return timed.spec().putAwayTime();
        }
        if (stack.getItem() instanceof MeleeWeaponItem weapon) {
            return weapon.spec().putAwayTime();
        }
        return 0;
    }
}
