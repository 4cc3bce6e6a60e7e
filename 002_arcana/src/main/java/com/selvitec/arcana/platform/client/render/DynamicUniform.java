package com.selvitec.arcana.platform.client.render;

import java.nio.ByteBuffer;

/** Producer for one fixed-size dynamic uniform value. */
public interface DynamicUniform {

    /**
     * Writes from position zero into a zeroed buffer of exactly the storage's blockSize; writing
     * more overflows it.
     */
    void write(ByteBuffer buffer);
}
