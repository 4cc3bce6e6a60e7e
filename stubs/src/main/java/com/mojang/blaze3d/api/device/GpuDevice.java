// Stand-in for Blaze3D's GpuDevice: the graphics device; buffers are plain memory and nothing is drawn.
package com.mojang.blaze3d.api.device;

import com.mojang.blaze3d.api.buffers.GpuBuffer;
import com.mojang.blaze3d.api.commands.CommandEncoder;

import java.util.function.Supplier;

public class GpuDevice {
    private final DeviceInfo deviceInfo = new DeviceInfo("stand-in", new Limits(256, 16384));
    private final CommandEncoder encoder = new CommandEncoder();

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(usage, size);
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    /** What the device is and what it allows. */
    public record DeviceInfo(String name, Limits limits) {
        /** Whether clip-space depth runs 0..1 (rather than -1..1, as in OpenGL, which the stand-in follows). */
        public boolean isZZeroToOne() {
            return false;
        }
    }

    public record Limits(int minUniformOffsetAlignment, int maxTextureSize) {
        /** The most anisotropic filtering a sampler may ask for. */
        public int maxAnisotropy() {
            return 16;
        }
    }

    public com.mojang.blaze3d.api.textures.GpuTexture createTexture(Supplier<String> label, int usage,
                                                                       com.mojang.blaze3d.api.GpuFormat format,
                                                                       int width, int height, int depthOrLayers, int mipLevels) {
        // A GL texture, so callers that ask for its GL name can have one.
        return new com.mojang.blaze3d.backend.opengl.GlTexture(label == null ? null : label.get(), usage, format,
                width, height, depthOrLayers, mipLevels);
    }

    public com.mojang.blaze3d.api.textures.GpuTextureView createTextureView(com.mojang.blaze3d.api.textures.GpuTexture texture) {
        return new com.mojang.blaze3d.api.textures.GpuTextureView(texture);
    }

    public com.mojang.blaze3d.api.textures.GpuTexture createTexture(String label, int usage,
                                                                       com.mojang.blaze3d.api.GpuFormat format,
                                                                       int width, int height, int depthOrLayers, int mipLevels) {
        return createTexture(() -> label, usage, format, width, height, depthOrLayers, mipLevels);
    }

    /** A sampler of its own (the anisotropy and LOD bias are not kept by the stand-in). */
    public com.mojang.blaze3d.api.textures.GpuSampler createSampler(com.mojang.blaze3d.api.textures.AddressMode u,
                                                                       com.mojang.blaze3d.api.textures.AddressMode v,
                                                                       com.mojang.blaze3d.api.textures.FilterMode min,
                                                                       com.mojang.blaze3d.api.textures.FilterMode mag,
                                                                       int maxAnisotropy, java.util.OptionalDouble maxLod) {
        return new com.mojang.blaze3d.api.textures.GpuSampler(u, v, min, mag);
    }
}
