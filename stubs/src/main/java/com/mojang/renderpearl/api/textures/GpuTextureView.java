// Stand-in for RenderPearl's GpuTextureView: a view of a device texture.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView implements AutoCloseable {
    @Override
    public void close() {
    }
}
