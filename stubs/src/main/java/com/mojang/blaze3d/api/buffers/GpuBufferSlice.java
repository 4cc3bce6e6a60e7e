// Stand-in for Blaze3D's GpuBufferSlice: a range of a device buffer.
package com.mojang.blaze3d.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
