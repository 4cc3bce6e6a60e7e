// Stand-in for Blaze3D's GpuTextureView: a view of a device texture.
package com.mojang.blaze3d.api.textures;

public class GpuTextureView implements AutoCloseable {
    @Override
    public void close() {
    }

    private GpuTexture texture;

    public GpuTextureView() {
    }

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    /** The texture this views, or null for a view the stand-in made without one. */
    public GpuTexture texture() {
        return texture;
    }
}
