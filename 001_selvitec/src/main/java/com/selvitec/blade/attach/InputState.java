/*
 * Holds per-entity input data: the set of active commands, a scheduler, and the last press time
 * for each command. The getters hand back the live collections, so callers change this state
 * directly rather than through copies.
 */
package com.selvitec.blade.attach;

import com.selvitec.blade.util.InputCommand;
import com.selvitec.blade.util.Scheduler;

import java.util.EnumMap;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;

@SuppressWarnings("unused")
public class InputState {
    private final EnumSet<InputCommand> commands = EnumSet.noneOf(InputCommand.class);
    private final Scheduler scheduler = new Scheduler();
    private final EnumMap<InputCommand, Long> lastPressTimes = new EnumMap<>(InputCommand.class);

    public EnumSet<InputCommand> getCommands() { return commands; }
    public Scheduler getScheduler() { return scheduler; }
    public EnumMap<InputCommand, Long> getLastPressTimes() { return lastPressTimes; }
    /**
     * Returns -1 for a command with no recorded press, so callers must check for that sentinel
     * before using the value as a time.
     */
    public long getLastPressTime(InputCommand input) { return lastPressTimes.containsKey(input) ? lastPressTimes.get(input) : -1; }

    // コマンド取得
    public EnumSet<InputCommand> getCommands(LivingEntity owner) {
        // Cloning keeps the ground or air flag out of the stored set, and each call adds exactly
        // one of ON_GROUND or ON_AIR based on the owner's current state.
        EnumSet<InputCommand> result = commands.clone();
        result.add(owner.onGround() ? InputCommand.ON_GROUND : InputCommand.ON_AIR);
        return result;
    }
}
