/*
 * Each client tick, after register has hooked tick into the end-of-tick event, builds a set of
 * held commands from the movement input and several key bindings, then compares it with the set
 * stored in the player's attached InputState. Only when the two differ does it stamp press times
 * for newly added commands, overwrite the stored set in place and send it packed into an int.
 * Unchanged input causes no writes and no packet.
 */
package com.selvitec.client.blade;

import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.attach.InputState;
import com.selvitec.blade.network.MoveCommandPayload;
import com.selvitec.blade.util.EnumSetConverter;
import com.selvitec.blade.util.InputCommand;

import java.util.EnumSet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Input;

/**
 * Captures the local player's movement inputs each client tick and, when they
 * change, updates the client-side mirror ({@link InputState}) and sends the
 * new set to the server (via {@link MoveCommandPayload}).
 */
public final class MoveInputHandler {
    private MoveInputHandler() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(MoveInputHandler::tick);
    }

    /**
     * Returns before touching state while no player exists or the game is paused, so held keys are
     * neither recorded nor sent then.
     */
    static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.isPaused()) return;

        EnumSet<InputCommand> commands = EnumSet.noneOf(InputCommand.class);

        Input keys = player.input.keyPresses;
        Options o = mc.options;

        if (keys.forward()) commands.add(InputCommand.FORWARD);
        if (keys.backward()) commands.add(InputCommand.BACK);
        if (keys.left()) commands.add(InputCommand.LEFT);
        if (keys.right()) commands.add(InputCommand.RIGHT);
        if (keys.shift()) commands.add(InputCommand.SNEAK);
        // Two inputs can map to one command: sprint or specialMove both give SPRINT, and pick-item
        // or summonBlade both give M_DOWN.
        if (o.keySprint.isDown() || BladeKeys.specialMove.isDown()) commands.add(InputCommand.SPRINT);
        if (o.keyJump.isDown()) commands.add(InputCommand.JUMP);
        if (o.keyUse.isDown()) commands.add(InputCommand.R_DOWN);
        if (o.keyAttack.isDown()) commands.add(InputCommand.L_DOWN);
        if (o.keyPickItem.isDown() || BladeKeys.summonBlade.isDown()) commands.add(InputCommand.M_DOWN);
        if (o.keySaveHotbarActivator.isDown()) commands.add(InputCommand.SAVE_TOOLBAR);

        InputState state = BladeAttachments.input(player);
        // A snapshot of last tick's commands, kept apart from the stored set that is cleared and
        // refilled below.
        EnumSet<InputCommand> old = state.getCommands().clone();
        long currentTime = player.level().getGameTime();

        // Only commands absent last tick get the current time. For example, old {FORWARD} and new
        // {FORWARD, JUMP} stamps JUMP alone, so FORWARD keeps its earlier press time. Released
        // commands keep their old entry in the press-time map.
        if (!old.equals(commands)) {
            commands.forEach(c -> {
                if (!old.contains(c)) {
                    state.getLastPressTimes().put(c, currentTime);
                }
            });

            state.getCommands().clear();
            state.getCommands().addAll(commands);

            // If the server does not accept this payload type, the local mirror is still updated
            // but nothing is sent.
            if (ClientPlayNetworking.canSend(MoveCommandPayload.TYPE)) {
                ClientPlayNetworking.send(new MoveCommandPayload(EnumSetConverter.convertToInt(commands)));
            }
        }
    }
}
