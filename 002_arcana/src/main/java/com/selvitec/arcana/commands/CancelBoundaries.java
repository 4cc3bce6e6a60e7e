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

/**
 * Any player may run this: it marks the moment they cancelled their wards, so each ward circle
 * they cast switches itself off at its next mana cycle.
 */
public class CancelBoundaries {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("cancelboundaries")
                .executes(CancelBoundaries::run)
                .requires((source) -> true)
        );
    }

    public static int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        IArcana arcana = Utils.getPlayerArcana(player);
        arcana.setCancelTime(player.level().getGameTime());
        PlayerManaManager.updateClientArcana(player, arcana);
        return 1;
    }
}
