// Stand-in for Blaze3D's RenderTarget: a framebuffer with colour and depth; the stand-in has none to sample.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTextureView;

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
}
