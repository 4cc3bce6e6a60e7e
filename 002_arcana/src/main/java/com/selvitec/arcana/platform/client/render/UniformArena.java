package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.buffers.GpuBuffer;
import com.mojang.blaze3d.api.buffers.GpuBufferSlice;
import com.mojang.blaze3d.api.device.GpuDevice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-frame bump allocator for uniform data. When full it moves to a buffer at least twice as large;
 * outgrown buffers are closed at the start of the next frame.
 */
final class UniformArena {

    private static final long INITIAL_CAPACITY = 16 * 1024;

    private final String name;
    private final List<GpuBuffer> retired = new ArrayList<>();
    private GpuBuffer buffer;
    private long capacity;
    private long cursor;

    UniformArena(String name) {
        this.name = name;
    }

    void beginFrame() {
        // Resetting the cursor lets this frame overwrite the previous frame's slices.
        cursor = 0;
        for (GpuBuffer old : retired) old.close();
        retired.clear();
    }

    /** Writes {@code data} into the current frame's arena at the device's uniform-buffer offset alignment. */
    GpuBufferSlice write(ByteBuffer data) {
        GpuDevice device = RenderSystem.getDevice();
        // The alignment is never below 16 bytes, even if the device allows less.
        int align = Math.max(16, device.getDeviceInfo().limits().minUniformOffsetAlignment());
        int length = data.remaining();
        // The length is rounded up to a multiple of align, with a minimum of 16. With align 256,
        // 20 bytes takes 256 and 300 takes 512.
        long block = ((long) Math.max(16, length) + align - 1) / align * align;

        if (buffer == null || cursor + block > capacity) {
            // The old buffer may still back slices used this frame, so it is closed only at the
            // next beginFrame.
            if (buffer != null) retired.add(buffer);
            // The capacity doubles but always fits at least four blocks. For example, a first
            // 10240-byte block gives max(16384, 40960) = 40960.
            capacity = Math.max(buffer == null ? INITIAL_CAPACITY : capacity * 2, block * 4);
            long size = capacity;
            buffer = device.createBuffer(() -> name + " x" + size, 136, size);
            // Each new buffer is filled from offset zero.
            cursor = 0;
        }

        GpuBufferSlice slice = buffer.slice(cursor, block);
        device.createCommandEncoder().writeToBuffer(slice, data);
        cursor += block;
        return slice;
    }
}
