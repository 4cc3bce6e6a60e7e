/*
 * Adds the showarcana command, open to any source, which flips whether the sender's arcana display
 * is visible and pushes the new state to that player's client.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.Utils;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class SetArcanaVisible {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("showarcana")
                .executes(ctx -> run(ctx))
                .requires((source) -> true)
        );
    }

    public static int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Console or command-block sources are not players, so they skip the body and still get a
        // result of 1.
        if(context.getSource().getEntity() instanceof Player){
            Player player = (Player) context.getSource().getEntity();
            IArcana arcana = Utils.getPlayerArcana(player);
            // Data is changed only on the server side, and the cast to ServerPlayer for the sync
            // call depends on this branch.
            if(!player.level().isClientSide()){
                if(arcana!=null){
                    // hasMagic is set to true on every use, in both toggle directions, so hiding
                    // the display still leaves the flag on.
                    arcana.setHasMagic(true);
                    arcana.setVisible(!arcana.getVisible());
                    // The client is updated once, after both fields have changed, so it receives
                    // the flag and the visibility together.
                    PlayerManaManager.updateClientArcana((ServerPlayer) player, arcana);
                }
            }
        }


        return 1;
    }
}
