package com.selvitec.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.buffers.GpuBuffer;
import com.mojang.blaze3d.api.buffers.GpuBufferSlice;
import com.mojang.blaze3d.api.device.GpuDevice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** One uniform buffer, cut into slices aligned to the device's minimum uniform offset alignment (at least 16).
 * When it runs full, the old buffer is retired until the next frame and a larger one takes its place. */
final class FxUniformArena
{
    private static final long INITIAL_CAPACITY = 64 * 1024;

    private final List<GpuBuffer> retired = new ArrayList<>();
    private GpuBuffer buffer;
    private long capacity;
    private long cursor;

    void beginFrame()
    {
        // Slices handed out last frame are overwritten from offset 0 from now on.
        this.cursor = 0;
        for (GpuBuffer old : this.retired)
        {
            old.close();
        }
        this.retired.clear();
    }

    /** Copy {@code data} in and return the slice that holds it. */
    GpuBufferSlice write(ByteBuffer data)
    {
        GpuDevice device = RenderSystem.getDevice();
        // At least 16 even when the device allows less.
        int align = Math.max(16, device.getDeviceInfo().limits().minUniformOffsetAlignment());
        int length = data.remaining();
        // Zero-length data still takes 16 bytes; e.g. 20 bytes with align 16 take 32, and with
        // align 256 take 256.
        long block = ((long) Math.max(16, length) + align - 1) / align * align;

        // A request that does not fit in the remaining space triggers a new buffer; the rest of
        // the old one goes unused.
        if (this.buffer == null || this.cursor + block > this.capacity)
        {
            if (this.buffer != null)
            {
                // Slices of it may still be used this frame; closed at the next beginFrame.
                this.retired.add(this.buffer);
            }

            // Doubles on each growth, and always holds at least four blocks of this size.
            this.capacity = Math.max(this.buffer == null ? INITIAL_CAPACITY : this.capacity * 2, block * 4);
            long size = this.capacity;
            this.buffer = device.createBuffer(() -> "selvitec fx uniforms x" + size, 136, size);
            this.cursor = 0;
        }

        GpuBufferSlice slice = this.buffer.slice(this.cursor, block);
        device.createCommandEncoder().writeToBuffer(slice, data);
        this.cursor += block;
        return slice;
    }

    void close()
    {
        // Closes retired buffers first, then the live one.
        this.beginFrame();
        if (this.buffer != null)
        {
            this.buffer.close();
            this.buffer = null;
        }
        this.capacity = 0;
    }
}
