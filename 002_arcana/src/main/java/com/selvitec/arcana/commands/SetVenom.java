/*
 * Adds the gamemaster-only arcanavenom command, which writes a venom amount onto the stack in the
 * target player's main hand through VenomItem.setVenom.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.item.venom.VenomItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class SetVenom {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier limits venom to 0 through 1000000000, so out-of-range numbers fail during
        // parsing and run never sees them. Only operators with the gamemaster permission can reach
        // the player argument.
        dispatcher.register(Commands.literal("arcanavenom")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("venom", IntegerArgumentType.integer( 0, 1000000000 ))
                                .executes(ctx -> run(ctx, IntegerArgumentType.getInteger(ctx, "venom")))
                        ).requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                )
        );
    }

    public static int run(CommandContext<CommandSourceStack> context, int venom) throws CommandSyntaxException {
        Player player = EntityArgument.getPlayer(context, "player");


        // Unlike the weapon setters in SetArcanaX, no item class is tested here; the main-hand
        // stack is passed as it is, which is an empty stack when the hand holds nothing.
        VenomItem.setVenom(player.getMainHandItem(), venom);

        // The result is 1 on success, and the venom amount is not returned as the result.
        return 1;
    }
}
