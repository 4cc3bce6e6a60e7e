/*
 * Builds a new RenderType from an existing one by copying its RenderSetup field by field, except
 * that each pipeline in it is rebuilt through PipelineCopy, given a location derived from a name,
 * changed by the caller and registered. wrap reads the delegate's state and assembles the setup;
 * changed does the per-pipeline rebuild. The same change runs on the main pipeline and, when
 * present, on each of the three OIT pipelines.
 */
package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Reconstructs a mod-owned {@link RenderType} around a changed copy of another render type's pipeline.
 */
public final class RenderTypeCopy {

    private RenderTypeCopy() {
    }

    /** Returns a render type with the same textures and metadata, driven by a changed pipeline copy. */
    public static RenderType wrap(RenderType delegate, String name, Consumer<RenderPipeline.Builder> change) {
        RenderSetup state = delegate.state;
        // The changed pipeline is registered first because the setup builder is created from it.
        RenderPipeline pipeline = RenderPipelines.registerOptional(changed(state.pipeline, name, change));

        RenderSetup.RenderSetupBuilder builder = RenderSetup.builder(pipeline);

        // Textures keep their binding names, locations and samplers.
        for (Map.Entry<String, RenderSetup.TextureBinding> texture : state.textures.entrySet()) {
            builder.withTexture(texture.getKey(), texture.getValue().location(), texture.getValue().sampler());
        }

        if (state.oitPipelineSet != null) {
            // Each OIT pipeline gets a suffixed name, so name "glow" gives
            // selvitec:pipeline/glow_oit_depth_bounds and two more, distinct from the main
            // pipeline's location.
            OitPipelineSet oit = new OitPipelineSet(
                    RenderPipelines.registerOptional(changed(state.oitPipelineSet.depthBoundsPipeline(),
                            name + "_oit_depth_bounds", change)),
                    RenderPipelines.registerOptional(changed(state.oitPipelineSet.transmittancePipeline(),
                            name + "_oit_transmittance", change)),
                    RenderPipelines.registerOptional(changed(state.oitPipelineSet.accumulatePipeline(),
                            name + "_oit_accumulate", change))
            );
            builder.setOitPipelines(oit);
        }

        // Boolean options are turned on only when they are on in the delegate.
        if (state.useLightmap) builder.useLightmap();
        if (state.useOverlay) builder.useOverlay();
        if (state.affectsCrumbling) builder.affectsCrumbling();
        if (state.sortOnUpload) builder.sortOnUpload();
        if (state.forceSolidModelPhase) builder.withForcedSolidModelPhase();

        // Layering and texture transforms are passed through unchanged.
        builder.setLayeringTransform(state.layeringTransform);
        builder.setTextureTransform(state.textureTransform);

        // The outline is copied with its texture name only when the delegate has one.
        if (state.outlineTextureName != null) {
            builder.setOutline(state.outlineProperty, state.outlineTextureName);
        } else {
            builder.setOutline(state.outlineProperty);
        }

        return RenderType.create(name, builder.createRenderSetup());
    }

    /** Rebuilds a pipeline under a location derived from {@code name}, with {@code change} applied. */
    private static RenderPipeline changed(RenderPipeline pipeline, String name,
            Consumer<RenderPipeline.Builder> change) {
        RenderPipeline.Builder builder = PipelineCopy.toBuilder(pipeline);
        // Example: name "My Glow!" gives location selvitec:pipeline/my_glow_.
        builder.withLocation(Identifier.fromNamespaceAndPath("selvitec",
                "pipeline/" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_/.-]", "_")));
        // The change runs after the location is set, so it may still replace that location.
        change.accept(builder);
        return builder.build();
    }
}
