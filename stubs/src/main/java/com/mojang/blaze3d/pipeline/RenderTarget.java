// Stand-in for Blaze3D's RenderTarget: a framebuffer with colour and depth; the stand-in has none to sample.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.api.textures.GpuTextureView;

public class RenderTarget {
    public int width;
    public int height;
    protected GpuTextureView colorTextureView;
    protected GpuTextureView depthTextureView;

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }

    /** The colour texture behind the colour view, or null when there is none. */
    public com.mojang.blaze3d.api.textures.GpuTexture getColorTexture() {
        return colorTextureView == null ? null : colorTextureView.texture();
    }

    public com.mojang.blaze3d.api.textures.GpuTexture getDepthTexture() {
        return depthTextureView == null ? null : depthTextureView.texture();
    }

    /** Copies another target's colour into this one (the stand-in keeps no pixels). */
    public void copyColorFrom(RenderTarget other) {
        if (colorTextureView == null || other.getColorTextureView() == null) {
            throw new IllegalStateException("Copying colour between targets without colour textures");
        }
    }
}
