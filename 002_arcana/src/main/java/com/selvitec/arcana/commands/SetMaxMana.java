/*
 * Adds the gamemaster-only maxarcana command, which sets a player's maximum mana, refills stored
 * mana to that same value, resets the mana-use counter from config and then syncs the arcana to
 * the player's client.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.config.MTConfig;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class SetMaxMana {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier bounds the mana argument to 0 through 1000000000, so a negative or larger
        // input is rejected as a syntax error before run is called. The permission requirement
        // sits on the player node.
        dispatcher.register(Commands.literal("maxarcana")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("mana", IntegerArgumentType.integer( 0, 1000000000 ))
                                .executes(ctx -> run(ctx, IntegerArgumentType.getInteger(ctx, "mana")))
                        ).requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                )
        );
    }

    public static int run(CommandContext<CommandSourceStack> context, int mana) throws CommandSyntaxException {
        Player player = EntityArgument.getPlayer(context, "player");
        IArcana arcana = Utils.getPlayerArcana(player);

        if(arcana!=null) {
            // Stored mana is set equal to the new maximum. For example, maxarcana on a player at
            // 80 of 200 with mana 500 leaves them at 500 of 500, and a smaller value lowers both
            // numbers together.
            arcana.setMaxMana(mana);
            arcana.setStoredMana(mana);
            // The use counter goes back to MTConfig.MANA_UP_COUNTER in the same step, so the
            // counter starts over from the configured value after the change.
            arcana.setManaToUseCounter(MTConfig.MANA_UP_COUNTER);
            // EntityArgument.getPlayer returns a ServerPlayer, so the cast holds; the sync is sent
            // after all three fields are set.
            PlayerManaManager.updateClientArcana((ServerPlayer) player, arcana);
        }
        return 1;
    }
}
