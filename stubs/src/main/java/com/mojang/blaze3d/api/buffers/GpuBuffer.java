// Stand-in for Blaze3D's GpuBuffer: a buffer on the graphics device; here plain memory that can be written and read back.
package com.mojang.blaze3d.api.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    private final ByteBuffer data;
    private final int usage;
    private boolean closed;

    public GpuBuffer(int usage, long size) {
        this.usage = usage;
        this.data = ByteBuffer.allocate((int) size);
    }

    public long size() {
        return data.capacity();
    }

    public int usage() {
        return usage;
    }

    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size()) {
            throw new IllegalArgumentException("Slice " + offset + "+" + length + " outside buffer of " + size());
        }
        return new GpuBufferSlice(this, offset, length);
    }

    public GpuBufferSlice slice() {
        return slice(0, size());
    }

    /** The buffer's memory, for the device to write into. */
    public ByteBuffer data() {
        return data;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
