/*
 * Packs each value into a zeroed block of fixed size and appends it to a UniformArena, returning
 * the slice that points at it. endFrame must run once per frame so the arena starts over and
 * closes the buffers it has outgrown.
 */
package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;

/**
 * Builds dynamic uniform views backed by a per-frame append-only upload buffer.
 */
public final class DynamicUniformStorage<T extends DynamicUniform> {

    private final UniformArena arena;
    private final int blockSize;

    public DynamicUniformStorage(String name, int blockSize, int initialCount) {
        arena = new UniformArena(name);
        this.blockSize = blockSize;
    }

    public GpuBufferSlice writeUniform(T value) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // calloc zeroes the block, so any bytes the value leaves unwritten are uploaded as
            // zero.
            ByteBuffer bytes = stack.calloc(blockSize);
            value.write(bytes);
            // Rewinding resets the position to zero, so the arena sees and uploads all blockSize
            // bytes rather than only those after the last write.
            bytes.rewind();
            return arena.write(bytes);
        }
    }

    public void endFrame() {
        arena.beginFrame();
    }
}
