/*
 * Builds the mod's custom render pipelines and registers each one together with its
 * order-independent-transparency (OIT) variants, recording which OIT set belongs to which main
 * pipeline so oitFor can find it. Everything runs during static initialization in declaration
 * order: first the layouts and depth states, then the OIT map, then the pipelines, whose register
 * calls fill that map, and last the wrappers that capture the finished pipelines. The fullbright
 * and passthrough pipelines reuse a vanilla pipeline and are not registered here.
 */
package com.selvitec.arcana.render.shader;

import com.selvitec.arcana.platform.event.RegisterRenderPipelinesEvent;
import com.selvitec.arcana.platform.mixin.client.RenderPipelinesAccessor;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.api.pipeline.BindGroupLayout;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.mojang.blaze3d.api.pipeline.DepthStencilState;
import com.mojang.blaze3d.api.pipeline.PrimitiveTopology;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.api.pipeline.UniformType;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

public class ModShaders {

	public static final BindGroupLayout CLIP_LAYOUT = BindGroupLayout.builder()
			.withUniform("ArcanaClip", UniformType.UNIFORM_BUFFER)
			.build();

	public static final BindGroupLayout FOG_LAYOUT = BindGroupLayout.builder()
			.withUniform("ArcanaFog", UniformType.UNIFORM_BUFFER)
			.withUniform("Sampler1", UniformType.COMBINED_IMAGE_SAMPLER)
			.build();

	/**
	 * Both pass fragments whose depth is greater than or equal to the stored value; only TESTED
	 * writes depth, and only the clip pipeline uses it.
	 */
	public static final DepthStencilState TESTED = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
	public static final DepthStencilState TESTED_NO_WRITE = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false);

	/**
	 * Keyed by reference identity and filled only by register; it must be declared above the
	 * pipeline fields, or it would still be null when their initializers call register.
	 */
	private static final Map<RenderPipeline, OitPipelineSet> OIT = new IdentityHashMap<>();

	public static final RenderPipeline CLIPPED_QUADS_PIPELINE = register(
			"arcana_clip", () -> own("arcana_clip", CLIP_LAYOUT, TESTED),
			BlendFunction.TRANSLUCENT, false);

	public static final RenderPipeline FOGGY_QUADS_PIPELINE = register(
			"arcana_soft_fog", () -> own("arcana_soft_fog", FOG_LAYOUT, TESTED_NO_WRITE),
			BlendFunction.TRANSLUCENT, false);

	/**
	 * Built from the world text snippet instead of own(), so no selvitec core shader is used.
	 */
	public static final RenderPipeline FAE_CORE_PIPELINE = register(
			"arcana_fae_core", () -> RenderPipeline.builder(RenderPipelinesAccessor.arcana$worldTextSnippet())
					.withDepthStencilState(TESTED_NO_WRITE)
					.withCull(false),
			BlendFunction.TRANSLUCENT, false);

	/**
	 * Passes no extra layout, so this pipeline gets only the four standard bind groups; it is also
	 * the only one built with additive blending and the OIT_ADDITIVE define.
	 */
	public static final RenderPipeline FAE_GLOW_PIPELINE = register(
			"arcana_fae_glow", () -> own("arcana_fae_glow", null, TESTED_NO_WRITE),
			BlendFunction.ADDITIVE, true);



	/**
	 * These must follow the pipeline fields; placed above them they would capture null.
	 */
	public static final FogShaderInstance FOGGY_QUADS = new FogShaderInstance(FOGGY_QUADS_PIPELINE);
	public static final ClipShaderInstance CLIPPED_QUADS = new ClipShaderInstance(CLIPPED_QUADS_PIPELINE);

	/**
	 * Both aliases name the same vanilla pipeline and bypass register, so oitFor returns null for
	 * them.
	 */
	public static final RenderPipeline FULLBRIGHT_QUADS_PIPELINE = RenderPipelines.TEXT_SEE_THROUGH;
	public static final RenderPipeline PASSTHROUGH_QUADS_PIPELINE = RenderPipelines.TEXT_SEE_THROUGH;

	public static final FullBrightShaderInstance FULLBRIGHT_QUADS = new FullBrightShaderInstance(FULLBRIGHT_QUADS_PIPELINE);
	public static final PassThroughShaderInstance PASSTHROUGH_QUADS = new PassThroughShaderInstance(PASSTHROUGH_QUADS_PIPELINE);

	public static void registerShaders(RegisterRenderPipelinesEvent event) {
	}

	/**
	 * Returns null for any pipeline object that register did not return, including one built
	 * separately with the same settings.
	 */
	public static OitPipelineSet oitFor(RenderPipeline pipeline) {
		return OIT.get(pipeline);
	}

	private static RenderPipeline.Builder own(String shader, BindGroupLayout extraLayout,
											  DepthStencilState depthStencilState) {
		// For example "arcana_clip" resolves to selvitec:core/arcana_clip for both shader stages.
		Identifier id = Identifier.fromNamespaceAndPath("selvitec", "core/" + shader);
		var builder = RenderPipeline.builder()
				.withBindGroupLayout(BindGroupLayouts.GLOBALS)
				.withBindGroupLayout(BindGroupLayouts.PROJECTION)
				.withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
				.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
				.withVertexShader(id)
				.withFragmentShader(id)
				.withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_LIGHTMAP_COLOR)
				.withPrimitiveTopology(PrimitiveTopology.QUADS)
				.withCull(false)
				.withDepthStencilState(depthStencilState);
		// Appended after the four standard layouts, so its bind group comes last.
		if (extraLayout != null) builder.withBindGroupLayout(extraLayout);
		return builder;
	}

	// Registers the main pipeline plus its OIT variants, remembered for oitFor.
	private static RenderPipeline register(String name, Supplier<RenderPipeline.Builder> fragmentOverride, BlendFunction blend, boolean additive) {
		RenderPipeline main = RenderPipelines.registerOptional(fragmentOverride.get()
				.withLocation(Identifier.fromNamespaceAndPath("selvitec", "pipeline/" + name))
				.withColorTargetState(new ColorTargetState(blend))
				.build());
		// Takes a second builder from the supplier for the OIT base, which is not given the main
		// pipeline's location or colour target; OIT_ADDITIVE is added only to this base.
		var oitBase = fragmentOverride.get();
		if (additive) oitBase.withShaderDefine("OIT_ADDITIVE");
		OitPipelineSet set = OitPipelineSet.builder(name, oitBase).build();
		RenderPipelines.registerOptional(set.depthBoundsPipeline());
		RenderPipelines.registerOptional(set.transmittancePipeline());
		RenderPipelines.registerOptional(set.accumulatePipeline());
		OIT.put(main, set);
		return main;
	}
}
