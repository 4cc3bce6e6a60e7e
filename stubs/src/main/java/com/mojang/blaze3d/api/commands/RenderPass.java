// Stand-in for Blaze3D's RenderPass: one pass of draw calls; nothing is drawn, bound uniforms are remembered.
package com.mojang.blaze3d.api.commands;

import com.mojang.blaze3d.api.buffers.GpuBufferSlice;
import com.mojang.blaze3d.api.textures.GpuSampler;
import com.mojang.blaze3d.api.textures.GpuTextureView;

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

    private com.mojang.blaze3d.api.pipeline.CompiledRenderPipeline pipeline;
    private int draws;
    /** Run at each draw, so the encoder that opened the pass counts it too. */
    Runnable counted = () -> { };

    /** The pipeline the following draws use. */
    public void setPipeline(com.mojang.blaze3d.api.pipeline.CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public com.mojang.blaze3d.api.pipeline.CompiledRenderPipeline getPipeline() {
        return pipeline;
    }

    /** Draws vertices without an index buffer; the stand-in only counts it. */
    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        if (pipeline == null) {
            throw new IllegalStateException("draw with no pipeline set");
        }
        draws++;
        counted.run();
    }

    /** How many draws this pass made. */
    public int drawCount() {
        return draws;
    }
}
