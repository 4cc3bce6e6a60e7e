/*
 * Static invoker that calls RenderPipelines' register with a pipeline and returns its result.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@link RenderPipelines}'s one-argument {@code register(RenderPipeline)}.
 */
@Mixin(RenderPipelines.class)
public interface RenderPipelinesInvoker {
    /**
     * The full descriptor selects the one-argument overload, and Mixin replaces the throwing body.
     */
    @Invoker("register(Lcom/mojang/blaze3d/api/pipeline/RenderPipeline;)Lcom/mojang/blaze3d/api/pipeline/RenderPipeline;")
    static RenderPipeline selvitec$register(RenderPipeline pipeline) {
        throw new AssertionError();
    }
}
