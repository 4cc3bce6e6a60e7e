// Stand-in for Minecraft's Util: small shared helpers (time, collectors, list checks).
package net.minecraft.util;

import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    /** Collects map entries into a map. */
    public static <K, V> Collector<Map.Entry<? extends K, ? extends V>, ?, Map<K, V>> toMap() {
        return Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    /** The list when it has exactly that many elements, else an error. */
    public static <T> DataResult<List<T>> fixedSize(List<T> list, int size) {
        if (list.size() != size) {
            return DataResult.error(() -> "Input is not a list of " + size + " elements");
        }
        return DataResult.success(list);
    }
}
