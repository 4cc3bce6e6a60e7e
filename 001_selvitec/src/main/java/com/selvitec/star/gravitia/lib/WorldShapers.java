package com.selvitec.star.gravitia.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The {@link ChunkShaper}s Gravitia knows, by id.
 */
public final class WorldShapers {
    /**
     * ConcurrentHashMap rejects null keys and values, so a null id or shaper throws
     * NullPointerException instead of registering.
     */
    private static final Map<String, ChunkShaper> SHAPERS = new ConcurrentHashMap<>();

    private WorldShapers() {}

    /**
     * Registers a shaper under {@code id}, replacing any earlier one.
     */
    public static void register(final String id, final ChunkShaper shaper) {
        SHAPERS.put(id, shaper);
    }

    /** @return The shaper registered under {@code id}, or {@code null}. */
    public static ChunkShaper get(final String id) {
        return SHAPERS.get(id);
    }
}
