// Stand-in for Minecraft's OitPipelineSet: the three pipelines order-independent transparency draws a translucent type with.
package net.minecraft.client.renderer.oit;

import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

/**
 * Derives three pipelines from one base snippet, each at pipeline/<path>_oit_<pass> in the name's
 * namespace (minecraft when the name has no colon), with an OIT_<PASS> shader define.
 */
public record OitPipelineSet(RenderPipeline depthBoundsPipeline, RenderPipeline transmittancePipeline, RenderPipeline accumulatePipeline) {
    public static Builder builder(String name, RenderPipeline.Builder base) {
        return new Builder(name, base);
    }

    /** Derives the three passes from one base pipeline. */
    public static final class Builder {
        private final String name;
        private final RenderPipeline.Builder base;

        Builder(String name, RenderPipeline.Builder base) {
            this.name = name;
            this.base = base;
        }

        public OitPipelineSet build() {
            RenderPipeline.Snippet snippet = base.buildSnippet();
            return new OitPipelineSet(
                    pass(snippet, "depth_bounds"),
                    pass(snippet, "transmittance"),
                    pass(snippet, "accumulate"));
        }

        private RenderPipeline pass(RenderPipeline.Snippet snippet, String pass) {
            String path = name.contains(":") ? Identifier.parse(name).getPath() : name;
            String namespace = name.contains(":") ? Identifier.parse(name).getNamespace() : "minecraft";
            return RenderPipeline.builder(snippet)
                    .withLocation(Identifier.fromNamespaceAndPath(namespace, "pipeline/" + path + "_oit_" + pass))
                    .withShaderDefine("OIT_" + pass.toUpperCase(java.util.Locale.ROOT))
                    .build();
        }
    }
}
