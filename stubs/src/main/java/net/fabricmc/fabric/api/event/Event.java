// Stand-in for Fabric's Event: keeps listeners in order and hands out an invoker that calls them.
package net.fabricmc.fabric.api.event;

import net.minecraft.resources.Identifier;

public abstract class Event<T> {
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");

    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);

    /** Phases are kept for their callers; listeners run in registration order. */
    public void register(Identifier phase, T listener) {
        register(listener);
    }
}
