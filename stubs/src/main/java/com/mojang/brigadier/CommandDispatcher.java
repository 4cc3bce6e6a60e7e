// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses command text and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses and runs a command line; returns its result, or throws with where the text went wrong. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        String text = input.getString();
        Parsed<S> parsed = parse(root, input, source, args);
        if (parsed == null || parsed.node.getCommand() == null) {
            boolean known = parsed == null && deepestError != null;
            // An unknown first word points past that word, as the game shows it.
            int at = parsed != null ? text.length() : known || deepest > 0 ? deepest : readWord(new StringReader(text)).length();
            throw new CommandSyntaxException(null, new LiteralMessage(known ? deepestError
                    : "Unknown or incomplete command, see below for error"), text, at);
        }
        CommandContext<S> context = new CommandContext<>(source, text, parsed.args);
        return parsed.node.getCommand().run(context);
    }

    private int deepest;
    private String deepestError;

    /** A node reached at the end of the input, with the arguments on the way. */
    private record Parsed<S>(CommandNode<S> node, Map<String, Object> args) {
    }

    /**
     * Depth-first from node, whose own text ends at the cursor: literal children are tried before
     * arguments in the order added; the first branch that reaches the end of the text with a
     * command wins, else the first that reaches the end without one.
     */
    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        if (node == root) {
            deepest = 0;
            deepestError = null;
            if (!reader.canRead()) return null;
        } else {
            if (!reader.canRead()) return new Parsed<>(node, args);
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        Parsed<S> incomplete = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (child instanceof LiteralCommandNode<S> lit) {
                    if (!readWord(reader).equals(lit.getLiteral())) continue;
                } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    childArgs.put(arg.getName(), arg.getType().parse(reader, source));
                }
            } catch (CommandSyntaxException e) {
                noteError(reader.getCursor(), e.getRawMessage().getString());
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                noteError(reader.getCursor(), "Expected whitespace to end one argument, but found trailing data");
                continue;
            }
            noteError(reader.getCursor(), null);
            Parsed<S> result = !reader.canRead() ? new Parsed<>(child, childArgs)
                    : parse(child.getRedirect() != null ? child.getRedirect() : child, reader, source, childArgs);
            if (result != null && result.node.getCommand() != null) return result;
            if (result != null && incomplete == null) incomplete = result;
        }
        reader.setCursor(start);
        return incomplete;
    }

    private void noteError(int at, String message) {
        if (at > deepest || (at == deepest && message != null)) {
            deepest = at;
            deepestError = message;
        }
    }

    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }
}
