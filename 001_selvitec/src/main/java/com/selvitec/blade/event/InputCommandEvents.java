package com.selvitec.blade.event;

import com.selvitec.blade.attach.InputState;
import com.selvitec.blade.util.InputCommand;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side hook point for abilities that fire on input changes.
 *
 * <p>Listeners receive the player, its input state, and the previous and
 * current command sets.
 */
public final class InputCommandEvents {

    private InputCommandEvents() {
    }

    @FunctionalInterface
    public interface Listener {
        void onInputChange(ServerPlayer player, InputState state,
                           EnumSet<InputCommand> old, EnumSet<InputCommand> current);
    }

    /**
     * Copy-on-write lets a listener register while a post is running; the new listener misses the
     * post already in progress.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void register(Listener listener) {
        LISTENERS.add(listener);
    }

    /** Notifies every registered listener of an input change. */
    public static void post(ServerPlayer player, InputState state,
                            EnumSet<InputCommand> old, EnumSet<InputCommand> current) {
        // Every listener gets the same old and current set instances, so a change made by one is
        // seen by the rest. A throw stops the loop.
        for (Listener l : LISTENERS) {
            l.onInputChange(player, state, old, current);
        }
    }
}
