/*
 * Registers /addarcana with a player and a signed amount of up to one billion either way. Each run
 * shifts that player's stored mana by the amount, clamps the sum, recomputes the full flag and
 * sends the new state to the player's client. The clamped stored mana is both the chat reply and
 * the command's result.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.Utils;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Operator command that gives a player mana (or takes it, with a negative amount), keeping their
 * stored mana between 0 and their maximum.
 */
public class AddMana {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the player argument, not the literal. The bare /addarcana
        // node has no requirement, but it has no executes, so nothing beneath it runs without
        // gamemaster permission.
        dispatcher.register(Commands.literal("addarcana")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("mana", IntegerArgumentType.integer(-1000000000, 1000000000))
                                .executes(ctx -> run(ctx, IntegerArgumentType.getInteger(ctx, "mana")))
                        ).requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                )
        );
    }

    public static int run(CommandContext<CommandSourceStack> context, int mana) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        IArcana arcana = Utils.getPlayerArcana(player);
        long stored = (long) arcana.getStoredMana() + mana;
        // The long sum cannot wrap the int before clamping. With max 500 and stored 450, +100
        // gives 550 and is stored as 500, while -1000 gives -550 and is stored as 0.
        arcana.setStoredMana((int) Math.max(0, Math.min(arcana.getMaxMana(), stored)));
        arcana.setManaFull(arcana.getStoredMana() >= arcana.getMaxMana());
        PlayerManaManager.updateClientArcana(player, arcana);
        context.getSource().sendSuccess(() -> Component.literal("" + arcana.getStoredMana()), false);
        return arcana.getStoredMana();
    }
}
