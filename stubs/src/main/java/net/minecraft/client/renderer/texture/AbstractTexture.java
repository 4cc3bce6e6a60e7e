// Stand-in for Minecraft's AbstractTexture: a texture the texture manager holds; nothing is uploaded to a GPU.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }

    protected com.mojang.blaze3d.api.textures.GpuTexture texture;
    protected com.mojang.blaze3d.api.textures.GpuSampler sampler;
    protected com.mojang.blaze3d.api.textures.GpuTextureView textureView;

    public com.mojang.blaze3d.api.textures.GpuTexture getTexture() {
        return texture;
    }

    public com.mojang.blaze3d.api.textures.GpuTextureView getTextureView() {
        return textureView;
    }

    public com.mojang.blaze3d.api.textures.GpuSampler getSampler() {
        return sampler;
    }
}
