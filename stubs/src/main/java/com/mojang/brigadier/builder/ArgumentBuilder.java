// Stand-in for Brigadier's ArgumentBuilder: builds a command node with its children, command and requirement.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;

    protected abstract T getThis();

    /**
     * Brigadier throws IllegalStateException when a redirect target is already set; this stub adds
     * the child anyway.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T then(CommandNode<S> argument) {
        arguments.addChild(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /**
     * Brigadier refuses to redirect a builder that already has children; this stub sets the target
     * regardless.
     */
    public T redirect(CommandNode<S> target) {
        this.target = target;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public CommandNode<S> getRedirect() {
        return target;
    }

    protected java.util.Collection<CommandNode<S>> getArguments() {
        return arguments.getChildren();
    }

    public abstract CommandNode<S> build();
}
