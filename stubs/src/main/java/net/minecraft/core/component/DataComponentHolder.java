// Stand-in for Minecraft's DataComponentHolder: something that carries data components.
package net.minecraft.core.component;

public interface DataComponentHolder extends DataComponentGetter {
    DataComponentMap getComponents();

    default <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        return getComponents().getOrDefault(type, fallback);
    }

    default boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }
}
