// Stand-in for Blaze3D's GpuTexture: a texture on the graphics device; only its description is kept.
package com.mojang.blaze3d.api.textures;

import com.mojang.blaze3d.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int usage;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private final int depthOrLayers;
    private final int mipLevels;
    private boolean closed;

    public GpuTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public GpuFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    public int getDepthOrLayers() {
        return depthOrLayers;
    }

    public int getMipLevels() {
        return mipLevels;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only the flag is set here, whereas Blaze3D's device textures free their GPU memory on
        // close; nothing is held here to free.
        closed = true;
    }
}
