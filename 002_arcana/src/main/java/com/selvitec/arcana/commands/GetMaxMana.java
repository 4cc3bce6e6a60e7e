/*
 * Adds the gamemaster-only getmaxarcana command, which reports a target player's maximum mana to
 * the command source and returns that value as the command's result.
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

public class GetMaxMana {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("getmaxarcana")
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(GetMaxMana::run).requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                )
        );
    }

    /**
     * The player argument must resolve to exactly one player, or EntityArgument.getPlayer throws a
     * syntax exception before any arcana is read.
     */
    public static int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Player player = EntityArgument.getPlayer(context, "player");
        IArcana arcana = Utils.getPlayerArcana(player);
        // Only the source sees the message, because the broadcast flag is false; returning
        // getMaxMana lets command blocks or execute store read the maximum as a number.
        context.getSource().sendSuccess(()->Component.literal(""+arcana.getMaxMana()),false);
        return arcana.getMaxMana();
    }
}
