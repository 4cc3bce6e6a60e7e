// Stand-in for Minecraft's ExtraCodecs: codec helpers the mods use.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Ids mapped to values (such as codec types), filled while mods load. */
    public static class LateBoundIdMapper<I, V> {
        private final Map<I, V> idToValue = new LinkedHashMap<>();
        private final Map<V, I> valueToId = new LinkedHashMap<>();

        /**
         * A repeated id throws here, and a value put under a second id is quietly remapped to it;
         * the game's bidirectional map instead replaces the value of a repeated id and throws when
         * a value is already bound to another id.
         */
        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (idToValue.putIfAbsent(id, value) != null) {
                throw new IllegalArgumentException("Duplicate id " + id);
            }
            valueToId.put(value, id);
            return this;
        }

        public V getValue(I id) {
            return idToValue.get(id);
        }

        public I getId(V value) {
            return valueToId.get(value);
        }

        public Codec<V> codec(Codec<I> idCodec) {
            return idCodec.flatXmap(
                    id -> idToValue.containsKey(id) ? DataResult.success(idToValue.get(id)) : DataResult.error(() -> "Unknown id " + id),
                    v -> valueToId.containsKey(v) ? DataResult.success(valueToId.get(v)) : DataResult.error(() -> "Unknown value " + v));
        }
    }
}
