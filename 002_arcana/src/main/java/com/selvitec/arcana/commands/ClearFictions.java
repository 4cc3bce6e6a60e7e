/*
 * Registers /clearfictions for gamemaster permission. When run, it replaces the world's saved map
 * of player creations with an empty one, marks the save dirty and returns how many entries there
 * were.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.util.Utils;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

/**
 * Operator command that removes every fiction in the world, whoever wrote it; the sender's own
 * are cleared by /clearplayerfictions.
 */
public class ClearFictions {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("clearfictions")
                .executes(ClearFictions::run)
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
        );
    }

    public static int run(CommandContext<CommandSourceStack> context) {
        ArcanaSavedData data = Utils.getWorldArcana(context.getSource().getLevel());
        // The count is taken before the swap, because afterwards the field holds the empty map.
        int removed = data.playerCreations.size();
        data.playerCreations = new ConcurrentHashMap<>();
        // Marks the saved data for writing, so the cleared state reaches disk.
        data.setDirty();
        context.getSource().sendSuccess(() -> Component.literal("" + removed), true);
        return removed;
    }
}
