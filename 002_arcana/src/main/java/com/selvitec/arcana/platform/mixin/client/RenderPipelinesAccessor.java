package com.selvitec.arcana.platform.mixin.client;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Static accessors for snippet fields in RenderPipelines. The string names must match those fields
 * exactly.
 */
@Mixin(RenderPipelines.class)
public interface RenderPipelinesAccessor {

    @Accessor("WORLD_TEXT_SNIPPET")
    static RenderPipeline.Snippet arcana$worldTextSnippet() {
        // Mixin replaces this body in the game. Where no mixin is applied, it reads the field itself.
        return RenderPipelines.WORLD_TEXT_SNIPPET;
    }

    @Accessor("TEXT_SNIPPET")
    static RenderPipeline.Snippet arcana$textSnippet() {
        return RenderPipelines.TEXT_SNIPPET;
    }

    @Accessor("LINES_SNIPPET")
    static RenderPipeline.Snippet arcana$linesSnippet() {
        return RenderPipelines.LINES_SNIPPET;
    }

    @Accessor("MATRICES_FOG_SNIPPET")
    static RenderPipeline.Snippet arcana$matricesFogSnippet() {
        return RenderPipelines.MATRICES_FOG_SNIPPET;
    }
}
