// Stand-in for Minecraft's ContextKey: a named, typed parameter of a context (loot, trades).
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) {
        this.name = name;
    }

    public static <T> ContextKey<T> vanilla(String name) {
        return new ContextKey<>(Identifier.withDefaultNamespace(name));
    }

    public Identifier name() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
