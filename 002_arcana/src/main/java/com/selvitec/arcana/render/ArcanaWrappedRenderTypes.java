/*
 * Builds named variants of an existing render type. Each method hands RenderTypeCopy.wrap the
 * delegate, a caller-chosen name and a lambda that overrides one part of the builder: culling,
 * blending, depth-stencil state or shaders. The wrapper classes in this package derive that name
 * from the delegate's own name.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.render.RenderTypeCopy;
import com.selvitec.arcana.render.shader.ModShaders;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;

import java.util.Optional;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public final class ArcanaWrappedRenderTypes {
    private ArcanaWrappedRenderTypes() {
    }

    public static RenderType wrapCull(final RenderType delegate, final String name) {
        return RenderTypeCopy.wrap(delegate, name, builder -> builder.withCull(false));
    }

    public static RenderType wrapBlend(final RenderType delegate, final String name) {
        return RenderTypeCopy.wrap(
            delegate,
            name,
            builder -> builder.withColorTargetState(
                new ColorTargetState(BlendFunction.TRANSLUCENT)
            )
        );
    }

    public static RenderType wrapNoDepth(final RenderType delegate, final String name) {
        // Passes an empty depth-stencil state in place of the delegate's one.
        return RenderTypeCopy.wrap(delegate, name, builder -> builder.withDepthStencilState(Optional.empty()));
    }

    /**
     * Both shader stages use the vanilla text shaders, compiled with the IS_SEE_THROUGH define.
     */
    public static RenderType wrapFullBright(final RenderType delegate, final String name) {
        return RenderTypeCopy.wrap(
            delegate,
            name,
            builder -> builder
                .withVertexShader(Identifier.withDefaultNamespace("core/text"))
                .withFragmentShader(Identifier.withDefaultNamespace("core/text"))
                .withShaderDefine("IS_SEE_THROUGH")
        );
    }

    /**
     * Swaps in the selvitec clip shaders and the CLIP_LAYOUT bind group layout.
     * ClipWrappedRenderLayer supplies the matching "ArcanaClip" uniform slice for each type made
     * here.
     */
    public static RenderType wrapClip(final RenderType delegate, final String name) {
        return RenderTypeCopy.wrap(
            delegate,
            name,
            builder -> builder
                .withVertexShader(Identifier.fromNamespaceAndPath("selvitec", "core/arcana_clip"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("selvitec", "core/arcana_clip"))
                .withBindGroupLayout(ModShaders.CLIP_LAYOUT)
        );
    }
}
