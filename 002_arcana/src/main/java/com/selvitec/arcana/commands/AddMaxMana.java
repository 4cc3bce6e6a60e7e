/*
 * Registers /addmaxarcana. Each run moves the target's maximum mana by a signed amount, pulls
 * stored mana down to the new maximum where needed, recomputes the full flag and syncs the
 * player's client. The new maximum is both the reply and the result.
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
 * Operator command that raises (or, with a negative amount, lowers) a player's maximum mana; the
 * maximum stays at least 0 and stored mana never above it.
 */
public class AddMaxMana {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("addmaxarcana")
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
        // The long sum is clamped to 0..1000000000. A max of 100 with -300 gives -200, which
        // becomes 0, and 999999000 with +5000 gives 1000000000.
        int max = (int) Math.max(0, Math.min(1000000000L, (long) arcana.getMaxMana() + mana));
        arcana.setMaxMana(max);
        // Stored mana is only lowered here, never raised; dropping the max from 500 to 300 takes
        // 450 stored down to 300.
        arcana.setStoredMana(Math.min(arcana.getStoredMana(), max));
        // With a maximum of 0 and stored mana of 0, the flag becomes true.
        arcana.setManaFull(arcana.getStoredMana() >= max);
        PlayerManaManager.updateClientArcana(player, arcana);
        context.getSource().sendSuccess(() -> Component.literal("" + max), false);
        return max;
    }
}
