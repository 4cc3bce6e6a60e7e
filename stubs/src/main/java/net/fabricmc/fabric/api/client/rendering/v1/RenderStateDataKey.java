// Stand-in for Fabric's RenderStateDataKey: a typed key for data a mod attaches to a render state.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Supplier;

public final class RenderStateDataKey<T> {
    private final Supplier<String> description;

    private RenderStateDataKey(Supplier<String> description) {
        this.description = description;
    }

    public static <T> RenderStateDataKey<T> create(Supplier<String> description) {
        return new RenderStateDataKey<>(description);
    }

    public static <T> RenderStateDataKey<T> create() {
        return new RenderStateDataKey<>(() -> "unnamed");
    }

    @Override
    public String toString() {
        return "RenderStateDataKey[" + description.get() + "]";
    }
}
