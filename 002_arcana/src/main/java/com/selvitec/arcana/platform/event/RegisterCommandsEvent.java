/*
 * Passes the server's command dispatcher to listeners with the build context and command
 * selection, so each listener registers its commands straight into the shared tree rather than
 * returning them.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** The server is building its command tree; listeners add their commands to the dispatcher. */
public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final CommandBuildContext buildContext;
    private final Commands.CommandSelection selection;

    /**
     * Stores the dispatcher by reference, so commands added through getDispatcher go into the tree
     * the caller passed in.
     */
    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext,
            Commands.CommandSelection selection) {
        this.dispatcher = dispatcher;
        this.buildContext = buildContext;
        this.selection = selection;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public CommandBuildContext getBuildContext() {
        return buildContext;
    }

    /**
     * Lets a listener register a command only for some selections, for instance for dedicated
     * servers only.
     */
    public Commands.CommandSelection getCommandSelection() {
        return selection;
    }
}
