// Stand-in for RenderPearl's CommandEncoder: records work for the device; buffer writes are done at once into the buffer's memory.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer source) {
        if (source.remaining() > slice.length()) {
            throw new IllegalArgumentException("Writing " + source.remaining() + " bytes into a slice of " + slice.length());
        }
        ByteBuffer target = slice.buffer().data().duplicate();
        target.position((int) slice.offset());
        target.put(source.duplicate());
    }
}
