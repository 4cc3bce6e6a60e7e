// Stand-in for Minecraft's DataComponentExactPredicate: components a stack must carry with exactly these values.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class DataComponentExactPredicate {
    public static final DataComponentExactPredicate EMPTY = new DataComponentExactPredicate(Map.of());

    private final Map<DataComponentType<?>, Object> expected;

    private DataComponentExactPredicate(Map<DataComponentType<?>, Object> expected) {
        this.expected = expected;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Whether every expected component is on the holder with an equal value. */
    public boolean test(DataComponentGetter holder) {
        for (Map.Entry<DataComponentType<?>, Object> e : expected.entrySet()) {
            if (!Objects.equals(holder.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty() {
        return expected.isEmpty();
    }

    /** The expected components, to put on a stack made from this predicate. */
    public Map<DataComponentType<?>, Object> asMap() {
        return java.util.Collections.unmodifiableMap(expected);
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> expected = new LinkedHashMap<>();

        public <T> Builder expect(DataComponentType<? super T> type, T value) {
            expected.put(type, value);
            return this;
        }

        public DataComponentExactPredicate build() {
            return new DataComponentExactPredicate(new LinkedHashMap<>(expected));
        }
    }
}
