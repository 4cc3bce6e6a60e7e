/*
 * Adds the gamemaster-only getarcana command, which reads a target player's stored mana, shows it
 * to the command source and also returns it as the command's result.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.util.Utils;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class GetMana {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("getarcana")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(GetMana::run).requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                )
        );
    }

    /**
     * EntityArgument.getPlayer throws a CommandSyntaxException when the selector does not resolve
     * to exactly one player, so the arcana lookup runs only for a resolved player.
     */
    public static int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player player = EntityArgument.getPlayer(context, "player");
        IArcana arcana = Utils.getPlayerArcana(player);
        // The message is built lazily through the supplier, and false keeps it from being
        // broadcast to other operators; the same number is returned so the result can be captured,
        // for example with execute store.
        context.getSource().sendSuccess(()->Component.literal(""+arcana.getStoredMana()),false);
        return arcana.getStoredMana();
    }
}
