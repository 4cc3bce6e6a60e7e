// Stand-in for RenderPearl's RenderPass: one pass of draw calls; nothing is drawn, bound uniforms are remembered.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;

public class RenderPass implements AutoCloseable {
    private final Map<String, Object> uniforms = new HashMap<>();

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        uniforms.put(name, texture);
    }

    /** What is bound under a name, or null. */
    public Object getUniform(String name) {
        return uniforms.get(name);
    }

    @Override
    public void close() {
    }
}
