// Stand-in for Minecraft's ReloadCommand: /reload, which reads the server's data again.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

public class ReloadCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("reload")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.translatable("commands.reload.success"), true);
                    // The data is read again before the command returns. Minecraft's reload
                    // finishes later and reports any failure on its own.
                    context.getSource().getServer().reloadResources();
                    return 0;
                }));
    }
}
