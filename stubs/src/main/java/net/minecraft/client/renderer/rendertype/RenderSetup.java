// Stand-in for Minecraft's RenderSetup: the pipeline, textures and options a render type draws with.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.api.textures.GpuSampler;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the immutable draw options a RenderSetupBuilder collects; the constructor copies the
 * builder's textures into an unmodifiable insertion-ordered map, so later builder calls leave a
 * built setup unchanged. Unset options default to no layering, default texturing, AFFECTS_OUTLINE,
 * null OIT pipelines and outline texture name, and every boolean flag false; the one-argument
 * setOutline also clears any earlier outline texture name.
 */
public final class RenderSetup {
    public final RenderPipeline pipeline;
    public final Map<String, TextureBinding> textures;
    public final OitPipelineSet oitPipelineSet;
    public final boolean useLightmap;
    public final boolean useOverlay;
    public final boolean affectsCrumbling;
    public final boolean sortOnUpload;
    public final boolean forceSolidModelPhase;
    public final LayeringTransform layeringTransform;
    public final TextureTransform textureTransform;
    public final OutlineProperty outlineProperty;
    public final String outlineTextureName;

    private RenderSetup(RenderSetupBuilder b) {
        this.pipeline = b.pipeline;
        this.textures = Collections.unmodifiableMap(new LinkedHashMap<>(b.textures));
        this.oitPipelineSet = b.oitPipelineSet;
        this.useLightmap = b.useLightmap;
        this.useOverlay = b.useOverlay;
        this.affectsCrumbling = b.affectsCrumbling;
        this.sortOnUpload = b.sortOnUpload;
        this.forceSolidModelPhase = b.forceSolidModelPhase;
        this.layeringTransform = b.layeringTransform;
        this.textureTransform = b.textureTransform;
        this.outlineProperty = b.outlineProperty;
        this.outlineTextureName = b.outlineTextureName;
    }

    public static RenderSetupBuilder builder(RenderPipeline pipeline) {
        return new RenderSetupBuilder(pipeline);
    }

    /** A texture bound by sampler name; the sampler may be null for the texture's own. */
    public record TextureBinding(Identifier location, GpuSampler sampler) {
    }

    /** Whether the type draws into, or takes part in, the entity outline. */
    public enum OutlineProperty {
        NONE, IS_OUTLINE, AFFECTS_OUTLINE
    }

    public static final class RenderSetupBuilder {
        private final RenderPipeline pipeline;
        private final Map<String, TextureBinding> textures = new LinkedHashMap<>();
        private OitPipelineSet oitPipelineSet;
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean affectsCrumbling;
        private boolean sortOnUpload;
        private boolean forceSolidModelPhase;
        private LayeringTransform layeringTransform = LayeringTransform.NO_LAYERING;
        private TextureTransform textureTransform = TextureTransform.DEFAULT_TEXTURING;
        private OutlineProperty outlineProperty = OutlineProperty.AFFECTS_OUTLINE;
        private String outlineTextureName;

        RenderSetupBuilder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetupBuilder withTexture(String name, Identifier location) {
            return withTexture(name, location, null);
        }

        public RenderSetupBuilder withTexture(String name, Identifier location, GpuSampler sampler) {
            // Binding the same sampler name again replaces the earlier binding but keeps that
            // name's original position in the order.
            textures.put(name, new TextureBinding(location, sampler));
            return this;
        }

        public RenderSetupBuilder setOitPipelines(OitPipelineSet set) {
            this.oitPipelineSet = set;
            return this;
        }

        public RenderSetupBuilder useLightmap() {
            this.useLightmap = true;
            return this;
        }

        public RenderSetupBuilder useOverlay() {
            this.useOverlay = true;
            return this;
        }

        public RenderSetupBuilder affectsCrumbling() {
            this.affectsCrumbling = true;
            return this;
        }

        public RenderSetupBuilder sortOnUpload() {
            this.sortOnUpload = true;
            return this;
        }

        public RenderSetupBuilder withForcedSolidModelPhase() {
            this.forceSolidModelPhase = true;
            return this;
        }

        public RenderSetupBuilder setLayeringTransform(LayeringTransform transform) {
            this.layeringTransform = transform;
            return this;
        }

        public RenderSetupBuilder setTextureTransform(TextureTransform transform) {
            this.textureTransform = transform;
            return this;
        }

        public RenderSetupBuilder setOutline(OutlineProperty property) {
            this.outlineProperty = property;
            this.outlineTextureName = null;
            return this;
        }

        public RenderSetupBuilder setOutline(OutlineProperty property, String textureName) {
            this.outlineProperty = property;
            this.outlineTextureName = textureName;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this);
        }
    }
}
