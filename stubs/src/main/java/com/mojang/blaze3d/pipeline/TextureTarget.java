// Stand-in for Blaze3D's TextureTarget: an offscreen render target with its own colour (and optional depth) texture.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.GpuFormat;
import com.mojang.blaze3d.api.device.GpuDevice;
import com.mojang.blaze3d.api.textures.GpuTexture;

import org.jetbrains.annotations.Nullable;

public class TextureTarget extends RenderTarget {
    @Nullable
    private final String label;

    /** A target of the size; depthFormat null means no depth texture. */
    public TextureTarget(@Nullable String label, int width, int height, GpuFormat colorFormat, @Nullable GpuFormat depthFormat) {
        this.label = label;
        this.width = width;
        this.height = height;
        GpuDevice device = RenderSystem.getDevice();
        GpuTexture color = device.createTexture(() -> label + " / color", 15, colorFormat, width, height, 1, 1);
        this.colorTextureView = device.createTextureView(color);
        if (depthFormat != null) {
            GpuTexture depth = device.createTexture(() -> label + " / depth", 15, depthFormat, width, height, 1, 1);
            this.depthTextureView = device.createTextureView(depth);
        }
    }

    /** A colour-and-depth target, as the game's own ones are. */
    public TextureTarget(@Nullable String label, int width, int height, boolean useDepth) {
        this(label, width, height, GpuFormat.RGBA8_UNORM, useDepth ? GpuFormat.D32_FLOAT : null);
    }

    @Nullable
    public String label() {
        return label;
    }

    /** Closes its textures; the target is unusable afterwards. */
    public void destroyBuffers() {
        if (colorTextureView != null) {
            if (colorTextureView.texture() != null) colorTextureView.texture().close();
            colorTextureView.close();
            colorTextureView = null;
        }
        if (depthTextureView != null) {
            if (depthTextureView.texture() != null) depthTextureView.texture().close();
            depthTextureView.close();
            depthTextureView = null;
        }
    }
}
