package com.selvitec.star.gravitia.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The shape entries Gravitia records, keyed by dimension.
 */
public final class WorldShapes {
    /**
     * A level's build height range, whether it is custom-shaped, and the id of its shaper.
     */
    public record Entry(int lo, int hi, boolean custom, String shaper) {}

    /**
     * This holds one entry per dimension. This class only adds or replaces entries, and a null
     * dimension or entry throws NullPointerException.
     */
    private static final Map<ResourceKey<Level>, Entry> ENTRIES = new ConcurrentHashMap<>();

    private WorldShapes() {}

    /**
     * Records the entry for {@code dimension}, replacing any earlier one.
     */
    public static void put(final ResourceKey<Level> dimension, final Entry entry) {
        ENTRIES.put(dimension, entry);
    }

    /**
     * @return The entry for {@code dimension}, or {@code null} if none was recorded.
     */
    public static Entry get(final ResourceKey<Level> dimension) {
        return ENTRIES.get(dimension);
    }
}
