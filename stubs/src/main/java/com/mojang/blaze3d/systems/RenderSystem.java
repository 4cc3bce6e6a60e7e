// Stand-in for Blaze3D's RenderSystem: the render thread's shared device and state; there is no window or GPU.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.api.device.GpuDevice;
import com.mojang.blaze3d.api.textures.SamplerCache;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static void assertOnRenderThread() {
    }

    private static final org.joml.Matrix4fStack MODEL_VIEW = new org.joml.Matrix4fStack(16);
    private static com.mojang.blaze3d.api.buffers.GpuBufferSlice projectionMatrix;
    private static com.mojang.blaze3d.ProjectionType projectionType = com.mojang.blaze3d.ProjectionType.PERSPECTIVE;
    private static com.mojang.blaze3d.api.buffers.GpuBufferSlice savedProjectionMatrix;
    private static com.mojang.blaze3d.ProjectionType savedProjectionType = com.mojang.blaze3d.ProjectionType.PERSPECTIVE;

    /** The model-view matrix stack applied on top of every draw. */
    public static org.joml.Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static void setProjectionMatrix(com.mojang.blaze3d.api.buffers.GpuBufferSlice matrix,
                                           com.mojang.blaze3d.ProjectionType type) {
        projectionMatrix = matrix;
        projectionType = type;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedProjectionType = projectionType;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        projectionType = savedProjectionType;
    }

    /** Binds the projection the pass draws with. */
    public static void bindDefaultUniforms(com.mojang.blaze3d.api.commands.RenderPass pass) {
        if (projectionMatrix != null) {
            pass.setUniform("Projection", projectionMatrix);
        }
    }

    private static final java.util.Map<com.mojang.blaze3d.api.pipeline.RenderPipeline,
            com.mojang.blaze3d.api.pipeline.CompiledRenderPipeline> COMPILED = new java.util.IdentityHashMap<>();

    /** The pipeline made ready on the device, or null if it could not be; the stand-in readies every one. */
    public static com.mojang.blaze3d.api.pipeline.CompiledRenderPipeline getCompiledPipelineNullable(
            com.mojang.blaze3d.api.pipeline.RenderPipeline pipeline) {
        synchronized (COMPILED) {
            return COMPILED.computeIfAbsent(pipeline, com.mojang.blaze3d.api.pipeline.CompiledRenderPipeline::new);
        }
    }

    /** A copy of the current model-view matrix. */
    public static org.joml.Matrix4f getModelViewMatrixCopy() {
        return new org.joml.Matrix4f(MODEL_VIEW);
    }
}
