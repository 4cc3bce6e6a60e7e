/*
 * Static getters for four pipeline snippets that are static fields of RenderPipelines, so code
 * outside that class can read them.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderPipelines.class)
public interface RenderPipelinesAccessor {

    @Accessor("WORLD_TEXT_SNIPPET")
    static RenderPipeline.Snippet arcana$worldTextSnippet() {
        // Mixin replaces each body when the interface is applied, so the AssertionError can only
        // surface if that never happened.
        throw new AssertionError();
    }

    @Accessor("TEXT_SNIPPET")
    static RenderPipeline.Snippet arcana$textSnippet() {
        throw new AssertionError();
    }

    @Accessor("LINES_SNIPPET")
    static RenderPipeline.Snippet arcana$linesSnippet() {
        throw new AssertionError();
    }

    @Accessor("MATRICES_FOG_SNIPPET")
    static RenderPipeline.Snippet arcana$matricesFogSnippet() {
        throw new AssertionError();
    }
}
