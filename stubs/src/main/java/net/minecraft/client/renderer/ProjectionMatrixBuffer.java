// Stand-in for Minecraft's ProjectionMatrixBuffer: a device buffer holding one projection matrix.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.buffers.GpuBuffer;
import com.mojang.blaze3d.api.buffers.GpuBufferSlice;
import org.joml.Matrix4f;

import java.nio.ByteBuffer;

public class ProjectionMatrixBuffer implements AutoCloseable {
    private final GpuBuffer buffer;

    public ProjectionMatrixBuffer(String name) {
        this.buffer = RenderSystem.getDevice().createBuffer(() -> name + " projection", 0, 64);
    }

    /** Writes the matrix into the buffer and returns the slice holding it. */
    public GpuBufferSlice getBuffer(Matrix4f matrix) {
        ByteBuffer data = ByteBuffer.allocate(64);
        matrix.get(data);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
        return buffer.slice();
    }

    @Override
    public void close() {
        buffer.close();
    }
}
