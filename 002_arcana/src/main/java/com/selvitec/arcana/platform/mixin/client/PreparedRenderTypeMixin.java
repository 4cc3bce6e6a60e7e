package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.client.render.ArcanaRenderUniforms;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.buffers.GpuBufferSlice;
import com.mojang.blaze3d.api.commands.RenderPass;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.api.textures.FilterMode;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Binds Arcana-registered custom uniforms and the scene-depth sampler before
 * a {@link PreparedRenderType} draw.
 *
 * <p>The bindings are looked up by the render type's name. Every registered
 * uniform buffer slice is set on the render pass; if scene depth was requested,
 * the main render target's depth texture is bound to {@code Sampler1} with a
 * nearest, clamp-to-edge sampler. The depth binding is skipped when the main
 * render target or its depth texture is not available.</p>
 */
@Mixin(PreparedRenderType.class)
public abstract class PreparedRenderTypeMixin {

    /**
     * HEAD binds the extras on the pass before vanilla issues the draw, so the shader sees them
     * for this draw.
     */
    @Inject(
            method = "draw",
            at = @At("HEAD")
    )
    private void arcana$bindExtras(
            StagedVertexBuffer.ExecuteInfo executeInfo,
            RenderPass renderPass,
            RenderPipeline renderPipeline,
            CallbackInfo ci
    ) {
        ArcanaRenderUniforms.Bindings bindings =
                ArcanaRenderUniforms.get(((PreparedRenderType) (Object) this).name());
        // Render types without registered bindings are drawn exactly as vanilla would draw them.
        if (bindings == null) return;

        for (Map.Entry<String, GpuBufferSlice> uniform : bindings.uniforms().entrySet()) {
            renderPass.setUniform(uniform.getKey(), uniform.getValue());
        }

        if (bindings.sceneDepth()) {
            RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
            // This return skips only the depth sampler. The custom uniforms above are already
            // bound and stay in place.
            if (main == null || main.getDepthTextureView() == null) return;
            // Nearest filtering keeps depth values from being blended between texels.
            // Clamp-to-edge stops reads past the border from wrapping to the opposite side.
            renderPass.setUniform(
                    "Sampler1",
                    main.getDepthTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST)
            );
        }
    }
}
