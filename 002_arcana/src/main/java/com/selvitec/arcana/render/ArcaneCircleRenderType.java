/*
 * Creates and caches the render types used by the arcane effects, plus thin wrapper helpers. Most
 * factories build a name from a prefix, the texture path and an integer, then call textured.
 * textured looks that name up in renderTypeCache and builds a RenderSetup only on a miss. The
 * setup's pipeline comes from PIPELINES, keyed by topology, depth test and see-through flag, so
 * each combination registers one main pipeline and one OIT set. Lookups go by name alone, so the
 * first setup built for a name is the one every later call gets back.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.mixin.client.RenderPipelinesAccessor;
import com.selvitec.arcana.render.shader.FogShaderInstance;
import com.selvitec.arcana.render.shader.ModShaders;
import com.selvitec.arcana.render.shader.PassThroughShaderInstance;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.mojang.blaze3d.api.pipeline.DepthStencilState;
import com.mojang.blaze3d.api.pipeline.PrimitiveTopology;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.LayeringTransform;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public final class ArcaneCircleRenderType {
    /**
     * Shared name-to-type cache for every factory and both checkCached methods. It is a plain
     * HashMap, so the get-then-put sequences below are not atomic across threads. Nothing in this
     * class removes or replaces an entry.
     */
    public static HashMap<String, RenderType> renderTypeCache = new HashMap<>();

    private ArcaneCircleRenderType() {
    }

    /**
     * Maps a geometry choice to the pipeline topology that base applies.
     */
    enum Shape {
        QUADS(PrimitiveTopology.QUADS),
        TRIANGLE_STRIP(PrimitiveTopology.TRIANGLE_STRIP);

        final PrimitiveTopology topology;

        Shape(PrimitiveTopology topology) {
            this.topology = topology;
        }
    }

    /**
     * Cache key for pipelines; the two shapes and two flags give eight possible combinations.
     */
    private record Kind(Shape shape, boolean depth, boolean seeThrough) {
    }

    /**
     * The translucent main pipeline and the OIT pipeline set built for one Kind.
     */
    private record Pipelines(RenderPipeline pipeline, OitPipelineSet oit) {
    }

    /**
     * computeIfAbsent on a concurrent map builds and registers each Kind's pipelines once per key.
     */
    private static final Map<Kind, Pipelines> PIPELINES = new ConcurrentHashMap<>();
    /**
     * Built on the first cache miss in createLinesRenderType, then shared by every line render
     * type.
     */
    private static RenderPipeline linesPipeline;

    /**
     * Example: "arcana_quads" becomes selvitec:pipeline/arcana_quads.
     */
    private static Identifier pipelineLocation(String name) {
        return Identifier.fromNamespaceAndPath("selvitec", "pipeline/" + name);
    }

    /**
     * See-through kinds start from the text snippet with the IS_SEE_THROUGH define, others from
     * the world-text snippet. Both get the Kind's topology, no culling, and LEQUAL when depth is
     * true or NONE otherwise. It is called twice per Kind because the main pipeline and the OIT
     * set each need a fresh builder.
     */
    private static RenderPipeline.Builder base(Kind kind) {
        RenderPipeline.Builder builder = kind.seeThrough()
            ? RenderPipeline.builder(RenderPipelinesAccessor.arcana$textSnippet()).withShaderDefine("IS_SEE_THROUGH")
            : RenderPipeline.builder(RenderPipelinesAccessor.arcana$worldTextSnippet());
        return builder
            .withPrimitiveTopology(kind.shape().topology)
            .withCull(false)
            .withDepthStencilState(kind.depth() ? LEQUAL : NONE);
    }

    private static Pipelines pipelines(Kind kind) {
        return PIPELINES.computeIfAbsent(kind, k -> {
            // Example: Kind(TRIANGLE_STRIP, false, true) gives
            // "arcana_triangle_strip_no_depth_plain", and Kind(QUADS, true, false) gives just
            // "arcana_quads". The same name labels both the main pipeline and the OIT set.
            String name = "arcana_" + k.shape().name().toLowerCase(Locale.ROOT)
                + (k.depth() ? "" : "_no_depth")
                + (k.seeThrough() ? "_plain" : "");
            // Only the main pipeline gets a location and translucent blending; the OIT set starts
            // from its own base builder.
            RenderPipeline pipeline = RenderPipelines.registerOptional(base(k)
                .withLocation(pipelineLocation(name))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .build());
            OitPipelineSet oit = OitPipelineSet.builder(name, base(k)).build();
            // Each of the three OIT pipelines is registered separately, alongside the main one.
            RenderPipelines.registerOptional(oit.depthBoundsPipeline());
            RenderPipelines.registerOptional(oit.transmittancePipeline());
            RenderPipelines.registerOptional(oit.accumulatePipeline());
            return new Pipelines(pipeline, oit);
        });
    }

    private static RenderType textured(String name, Shape shape, boolean depth, boolean seeThrough,
                                       Identifier texture, boolean layered) {
        // The supplier runs only on a cache miss, so a Kind's pipelines are created the first time
        // a type of that Kind is requested.
        return createCachedRenderType(name, () -> {
            Pipelines p = pipelines(new Kind(shape, depth, seeThrough));
            RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(p.pipeline())
                .setOitPipelines(p.oit())
                .withTexture("Sampler0", texture);
            // See-through types skip the lightmap, which pairs with the IS_SEE_THROUGH define
            // chosen in base.
            if (!seeThrough) setup.useLightmap();
            if (layered) setup.setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING);
            return setup.createRenderSetup();
        });
    }

    /**
     * Starting builder for callers that bring their own pipeline. It attaches an OIT set from
     * ModShaders when one exists, then optionally crumbling and upload-time sorting. The caller
     * finishes the builder and creates the setup.
     */
    public static RenderSetup.RenderSetupBuilder defaultTypeSettings(RenderPipeline pipeline, boolean crumbling, boolean sort) {
        RenderSetup.RenderSetupBuilder builder = RenderSetup.builder(pipeline);
        // Attach the OIT pipeline set explicitly when one is known for this pipeline.
        OitPipelineSet oit = ModShaders.oitFor(pipeline);
        if (oit != null) builder.setOitPipelines(oit);
        if (crumbling) builder = builder.affectsCrumbling();
        if (sort) builder = builder.sortOnUpload();
        return builder;
    }

    //----- Render Types Cached, for multi use -----//
    public static RenderType createCachedRenderType(String name, RenderSetup state) {
        // The caller builds the setup before the lookup, so on a cache hit that setup is discarded
        // and the earlier type for the name is returned.
        return createCachedRenderType(name, () -> state);
    }

    /**
     * The supplier runs, and RenderType.create is called, only when the name is absent from
     * renderTypeCache.
     */
    private static RenderType createCachedRenderType(String name, Supplier<RenderSetup> state) {
        RenderType cached = renderTypeCache.get(name);
        if (cached != null) return cached;
        RenderType type = RenderType.create(name, state.get());
        renderTypeCache.put(name, type);
        return type;
    }

    /**
     * Example: texture path "textures/ring.png" with x = 2 gives
     * "arcana_hollow_squaretextures/ring.png2". The integer only feeds the name, so different x
     * values make separate cache entries with identical setups.
     */
    public static RenderType createHollowSquareRenderType(Identifier texture, int x, boolean blur) {
        return textured("arcana_hollow_square" + texture.getPath() + x, Shape.QUADS, true, false, texture, true);
    }

    public static RenderType createBoxRenderType(Identifier texture, int x) {
        return textured("arcana_box" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createArcaneCircleRenderType(Identifier texture, int x, boolean blur) {
        return textured("arcana_arcane_circle" + texture.getPath() + x, Shape.QUADS, true, false, texture, false);
    }

    public static RenderType createScopedArcaneCircleRenderType(String scope, Identifier texture, int x, boolean blur) {
        return textured("arcana_arcane_circle_" + scope + "_" + texture.getPath() + x, Shape.QUADS, true, false, texture, false);
    }

    public static RenderType createBuiltInTextArcaneCircleRenderType(String scope, Identifier texture, int x, boolean blur) {
        return textured("arcana_arcane_circle_text_" + scope + "_" + texture.getPath() + x, Shape.QUADS, true, false, texture, false);
    }

    public static RenderType createLayeredArcaneCircleRenderType(String scope, Identifier texture, int x, boolean blur) {
        return textured("arcana_arcane_circle_layered_" + scope + "_" + texture.getPath() + x, Shape.QUADS, true, false, texture, true);
    }

    public static RenderType createNoDepthArcaneCircleRenderType(String scope, Identifier texture, int x, boolean blur) {
        return textured("arcana_arcane_circle_no_depth_" + scope + "_" + texture.getPath() + x, Shape.QUADS, false, false, texture, false);
    }

    public static RenderType createArcaneCircleNoFogRenderType(Identifier texture, int x, boolean blur) {
        // Passes seeThrough true, which selects the text pipeline without the lightmap.
        return textured("arcana_arcane_circle_no_fog" + texture.getPath() + x, Shape.QUADS, true, true, texture, false);
    }

    public static RenderType createShadedRenderType(Identifier texture, int x, boolean blur) {
        return textured("arcana_shaded" + texture.getPath() + x, Shape.QUADS, true, false, texture, false);
    }

    public static RenderType createArcaneCircleRenderType(Identifier texture, int x, boolean blur, Supplier<PassThroughShaderInstance> shader) {
        // The see-through flag depends on whether the supplier returns a shader right now, but the
        // name does not. Whichever value the first call for a name saw stays cached for that name.
        return textured("arcana_circle" + texture.getPath() + x, Shape.QUADS, true, shader.get() != null, texture, true);
    }

    public static RenderType createFogRenderType(Identifier texture, int x, boolean blur, Supplier<FogShaderInstance> shader) {
        // Without a fog shader this falls back to an ordinary layered textured type. With one it
        // uses FOGGY_QUADS_PIPELINE under the "arcana_soft_fog" prefix, so the two variants never
        // share a cache entry.
        if (shader.get() == null) {
            return textured("arcana_fog" + texture.getPath() + x, Shape.QUADS, true, false, texture, true);
        }
        return createCachedRenderType("arcana_soft_fog" + texture.getPath() + x, () ->
            defaultTypeSettings(ModShaders.FOGGY_QUADS_PIPELINE, false, false)
                .setLayeringTransform(LayeringTransform.VIEW_OFFSET_Z_LAYERING)
                .withTexture("Sampler0", texture).createRenderSetup());
    }

    public static RenderType createRunesRenderType(Identifier texture, int x) {
        return textured("arcana_runes" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, false);
    }

    public static RenderType createScopedRunesRenderType(String scope, Identifier texture, int x) {
        return textured("arcana_runes_" + scope + "_" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, false);
    }

    public static RenderType createSmokeRingRenderType(Identifier texture, int x) {
        return textured("arcana_smoke_ring" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createCharacterRenderType(Identifier texture, int x) {
        // Returns the vanilla polygon-offset text type for the texture, without going through
        // renderTypeCache.
        return RenderTypes.textPolygonOffset(texture);
    }

    public static RenderType createPlaywrightRenderType(Identifier texture, int x) {
        return textured("arcana_playwright" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createLightningRenderType(Identifier texture, int x) {
        return textured("arcana_lightning" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createRunesPRenderType(Identifier texture, int x) {
        return textured("arcana_runes_ley" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createBeamRenderType(Identifier texture, int x) {
        return textured("arcana_beam" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createSphereRenderType(Identifier texture, int x) {
        return textured("arcana_sphere" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createSphereRenderType2(Identifier texture, int x) {
        return textured("arcana_sphere_2" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createLinesRenderType(double width, int index) {
        // The cache key depends only on index, and all indices share the one lines pipeline.
        return createCachedRenderType("arcana_lines" + index, () -> {
            if (linesPipeline == null) {
                linesPipeline = RenderPipelines.registerOptional(RenderPipeline.builder(RenderPipelinesAccessor.arcana$linesSnippet())
                    .withLocation(pipelineLocation("arcana_lines"))
                    .withDepthStencilState(LEQUAL)
                    .withCull(false)
                    .build());
            }
            return RenderSetup.builder(linesPipeline).createRenderSetup();
        });
    }

    public static RenderType createTriangleRenderType(Identifier texture, int x) {
        return textured("arcana_triangle" + texture.getPath() + x, Shape.TRIANGLE_STRIP, true, false, texture, true);
    }

    public static RenderType createRunesNoDepthRenderType(Identifier texture, int x) {
        // Uses QUADS topology with depth off; the scoped variant below is the triangle-strip form.
        return textured("arcana_runes_no_depth" + texture.getPath() + x, Shape.QUADS, false, false, texture, true);
    }

    public static RenderType createScopedRunesNoDepthTriangleStripRenderType(String scope, Identifier texture, int x) {
        return textured("arcana_runes_no_depth_strip_" + scope + "_" + texture.getPath() + x, Shape.TRIANGLE_STRIP, false, false, texture, true);
    }

    /**
     * Depth state for depth-tested kinds, compared with GREATER_THAN_OR_EQUAL. NONE uses
     * ALWAYS_PASS, so depth never rejects a fragment. Both are read only inside methods, after
     * class initialization has set them.
     */
    public static final DepthStencilState LEQUAL = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
    public static final DepthStencilState NONE = new DepthStencilState(CompareOp.ALWAYS_PASS, true);

    public static RenderType checkCached(RenderType type) {
        // Keys by the type's own name. If an entry already exists, that entry is returned and the
        // argument is dropped.
        return renderTypeCache.computeIfAbsent(type.name, k -> type);
    }

    public static RenderType checkCached(String name, Supplier<RenderType> sup) {
        // Same get-then-put as createCachedRenderType, but for a ready RenderType; the key need
        // not equal the type's own name.
        RenderType cached = renderTypeCache.get(name);
        if (cached != null) return cached;
        RenderType type = sup.get();
        renderTypeCache.put(name, type);
        return type;
    }

    public static RenderType wrapGlowLayer(RenderType type, float[] rgba, float softness, boolean shaders) {
        return GlowRenderLayer.wrap(type, rgba, softness, shaders);
    }

    public static RenderType wrapFogLayer(RenderType type, float[] rgba, float softness) {
        return FogRenderLayer.wrap(type, rgba, softness);
    }

    /**
     * Returns the type unchanged, as do wrapBlendLayer and wrapBrightLayer.
     */
    public static RenderType wrapCullLayer(RenderType type) {
        return type;
    }

    public static RenderType wrapBlendLayer(RenderType type) {
        return type;
    }

    public static RenderType wrapBrightLayer(RenderType type) {
        return type;
    }

    public static RenderType wrapColorLayer(RenderType type, float r, float g, float b, float a) {
        return ColorWrappedRenderLayer.wrap(type, r, g, b, a);
    }

    public static RenderType wrapClipLayer(RenderType type, boolean flag, double pitch, double yaw, double x, double y, double z, double p, double size, Matrix4f m) {
        // Forwards to ClipWrappedRenderLayer.wrap, whose parameter order puts the flag first and
        // the render type after size.
        return ClipWrappedRenderLayer.wrap(flag, pitch, yaw, x, y, z, p, size, type, m);
    }

    public static RenderType wrapNoDepthLayer(RenderType type) {
        return NoDepthWrappedRenderLayer.wrap(type);
    }
}
