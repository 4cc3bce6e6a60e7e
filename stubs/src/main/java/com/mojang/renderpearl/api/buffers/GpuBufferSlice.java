// Stand-in for RenderPearl's GpuBufferSlice: a range of a device buffer.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
