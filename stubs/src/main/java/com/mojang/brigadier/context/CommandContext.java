// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of one command run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    /** Another source with the same arguments, as redirects and forks give. */
    public CommandContext<S> copyFor(S newSource) {
        // Always builds a new context, even for the same source, where Brigadier returns this one.
        return new CommandContext<>(newSource, input, arguments);
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Only five primitives are boxed here; Brigadier also maps byte, short and char, which in
        // this stub never match.
        Class<?> boxed = clazz.isPrimitive() ? box(clazz) : clazz;
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }

    private static Class<?> box(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == boolean.class) return Boolean.class;
        return c;
    }
}
