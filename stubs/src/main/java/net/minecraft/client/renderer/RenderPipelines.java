// Stand-in for Minecraft's RenderPipelines: the game's shared pipeline snippets and pipelines, and the list of registered pipelines (none is compiled).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.mojang.blaze3d.api.pipeline.DepthStencilState;
import com.mojang.blaze3d.api.pipeline.PrimitiveTopology;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the shared snippets and the pipelines once, as static fields initialised in the order
 * written. register only appends each pipeline to PIPELINES, and registerOptional does exactly the
 * same. PIPELINES must stay declared above the first register call: a call through a method is not
 * an illegal forward reference, so a list declared lower would still be null there and class
 * loading would fail. getStaticPipelines returns a read-only view, so pipelines registered later
 * still show up in it.
 */
public final class RenderPipelines {
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

    private static final DepthStencilState DEPTH = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);

    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.GLOBALS).buildSnippet();
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION).withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS).buildSnippet();
    public static final RenderPipeline.Snippet POST_PROCESSING_SNIPPET = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/screenquad")).withCull(false).buildSnippet();
    public static final RenderPipeline.Snippet TEXT_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexShader(Identifier.withDefaultNamespace("core/rendertype_text"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/rendertype_text"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_LIGHTMAP_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).buildSnippet();
    public static final RenderPipeline.Snippet WORLD_TEXT_SNIPPET = RenderPipeline.builder(TEXT_SNIPPET)
            .withDepthStencilState(DEPTH).buildSnippet();
    public static final RenderPipeline.Snippet LINES_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withVertexShader(Identifier.withDefaultNamespace("core/rendertype_lines"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/rendertype_lines"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.LINES).buildSnippet();
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexShader(Identifier.withDefaultNamespace("core/entity"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/entity"))
            .withVertexBinding(0, DefaultVertexFormat.NEW_ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(DEPTH).buildSnippet();
    public static final RenderPipeline.Snippet ENTITY_EMISSIVE_SNIPPET = RenderPipeline.builder(ENTITY_SNIPPET)
            .withShaderDefine("EMISSIVE").buildSnippet();
    public static final RenderPipeline.Snippet EYES_SNIPPET = RenderPipeline.builder(ENTITY_SNIPPET)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE)).buildSnippet();
    public static final RenderPipeline.Snippet OIT_ENTITY_SNIPPET = RenderPipeline.builder(ENTITY_SNIPPET)
            .withShaderDefine("OIT").buildSnippet();
    public static final RenderPipeline.Snippet PARTICLE_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexShader(Identifier.withDefaultNamespace("core/particle"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/particle"))
            .withPrimitiveTopology(PrimitiveTopology.QUADS).withDepthStencilState(DEPTH).buildSnippet();

    public static final RenderPipeline GUI = register(RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation("pipeline/gui").withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS).withCull(false).build());
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation("pipeline/gui_textured").withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS).withCull(false).build());
    public static final RenderPipeline TEXT_SEE_THROUGH = register(RenderPipeline.builder(TEXT_SNIPPET)
            .withLocation("pipeline/text_see_through").withShaderDefine("IS_SEE_THROUGH").build());
    public static final RenderPipeline ENTITY_TRANSLUCENT = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation("pipeline/entity_translucent").withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build());
    public static final RenderPipeline EYES = register(RenderPipeline.builder(EYES_SNIPPET)
            .withLocation("pipeline/eyes").build());
    public static final RenderPipeline OPAQUE_PARTICLE = register(RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation("pipeline/opaque_particle").withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withPrimitiveTopology(PrimitiveTopology.QUADS).withDepthStencilState(DEPTH).build());

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }

    /** Registers a pipeline that may fail to compile without stopping the game. */
    public static RenderPipeline registerOptional(RenderPipeline pipeline) {
        return register(pipeline);
    }

    public static List<RenderPipeline> getStaticPipelines() {
        return Collections.unmodifiableList(PIPELINES);
    }
}
