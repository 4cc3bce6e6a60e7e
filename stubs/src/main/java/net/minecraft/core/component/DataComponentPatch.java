// Stand-in for Minecraft's DataComponentPatch: the components a stack sets or removes over its item's defaults.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** Present value = set, empty = removed. */
    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    /** A copy of the given changes. */
    public static DataComponentPatch of(Map<DataComponentType<?>, Optional<?>> changes) {
        return changes.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(changes));
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public int size() {
        return changes.size();
    }

    public void forEach(BiConsumer<DataComponentType<?>, Optional<?>> action) {
        changes.forEach(action);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && changes.equals(p.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return of(changes);
        }
    }
}
