/*
 * Exposes four static pipeline snippets from RenderPipelines so new pipelines can be built on the
 * same base settings as vanilla entity rendering.
 */
package com.selvitec.mixin.client;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Static access to {@code RenderPipelines}' shared builder snippets (entity, entity emissive,
 *  eyes and OIT entity). */
@Mixin(RenderPipelines.class)
public interface RenderPipelinesAccessor {
    /**
     * The AssertionError body is not meant to run: Mixin replaces each accessor body with a read
     * of the named static field.
     */
    @Accessor("ENTITY_SNIPPET")
    static RenderPipeline.Snippet selvitec$entitySnippet() { throw new AssertionError(); }

    @Accessor("ENTITY_EMISSIVE_SNIPPET")
    static RenderPipeline.Snippet selvitec$entityEmissiveSnippet() { throw new AssertionError(); }

    @Accessor("EYES_SNIPPET")
    static RenderPipeline.Snippet selvitec$eyesSnippet() { throw new AssertionError(); }

    @Accessor("OIT_ENTITY_SNIPPET")
    static RenderPipeline.Snippet selvitec$oitEntitySnippet() { throw new AssertionError(); }
}
