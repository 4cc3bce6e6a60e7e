// Stand-in for Brigadier's CommandSyntaxException: a command that could not be parsed or run, with where.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Object type, Message message) {
        this(type, message, null, -1);
    }

    /**
     * The type argument is ignored and never stored, unlike Brigadier, which keeps it for getType.
     */
    public CommandSyntaxException(Object type, Message message, String input, int cursor) {
        // Stack traces are always off here, where Brigadier follows ENABLE_COMMAND_STACK_TRACES,
        // which is on by default.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** An error at the reader's cursor. */
    public static CommandSyntaxException error(String text, ImmutableStringReader reader) {
        return new CommandSyntaxException(null, new LiteralMessage(text), reader.getString(), reader.getCursor());
    }

    public Message getRawMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        String m = message.getString();
        String context = getContext();
        return context == null ? m : m + " at position " + cursor + ": " + context;
    }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(input.length(), cursor);
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
