// Stand-in for Blaze3D's CompiledRenderPipeline: a pipeline made ready on the device; the stand-in compiles nothing and keeps the pipeline.
package com.mojang.blaze3d.api.pipeline;

public class CompiledRenderPipeline {
    private final RenderPipeline pipeline;

    public CompiledRenderPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    /** Whether the shaders compiled; the stand-in treats every pipeline as valid. */
    public boolean isValid() {
        return true;
    }
}
