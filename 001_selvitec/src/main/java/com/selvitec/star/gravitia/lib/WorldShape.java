package com.selvitec.star.gravitia.lib;

/**
 * The shapes a world can take.
 */
public enum WorldShape {
    /**
     * The world is shaped by a registered {@link ChunkShaper}.
     */
    CUSTOM
}
