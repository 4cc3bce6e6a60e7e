// Stand-in for Blaze3D's CommandEncoder: records work for the device; buffer writes are done at once into the buffer's memory.
package com.mojang.blaze3d.api.commands;

import com.mojang.blaze3d.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer source) {
        if (source.remaining() > slice.length()) {
            throw new IllegalArgumentException("Writing " + source.remaining() + " bytes into a slice of " + slice.length());
        }
        ByteBuffer target = slice.buffer().data().duplicate();
        target.position((int) slice.offset());
        target.put(source.duplicate());
    }

    /** Clears a colour texture and a depth texture; the stand-in has no pixels to clear. */
    public void clearColorAndDepthTextures(com.mojang.blaze3d.api.textures.GpuTexture color, org.joml.Vector4fc clearColor,
                                           com.mojang.blaze3d.api.textures.GpuTexture depth, double clearDepth) {
    }

    /** A pass drawing onto the colour view (cleared to the colour if given) and the depth view. */
    public RenderPass createRenderPass(java.util.function.Supplier<String> label,
                                       com.mojang.blaze3d.api.textures.GpuTextureView color,
                                       java.util.Optional<Integer> clearColor,
                                       com.mojang.blaze3d.api.textures.GpuTextureView depth,
                                       java.util.OptionalDouble clearDepth) {
        RenderPass pass = new RenderPass();
        pass.counted = () -> draws.merge(label.get(), 1, Integer::sum);
        return pass;
    }

    /** Draws made so far by the passes opened here, by their labels, so a test can see what was drawn. */
    private final java.util.Map<String, Integer> draws = new java.util.HashMap<>();

    /** How many draws the passes with this label have made. */
    public int draws(String label) {
        return draws.getOrDefault(label, 0);
    }

    /** A pass drawing onto the colour view only (cleared to the colour if given). */
    public RenderPass createRenderPass(java.util.function.Supplier<String> label,
                                       com.mojang.blaze3d.api.textures.GpuTextureView color,
                                       java.util.Optional<Integer> clearColor) {
        return createRenderPass(label, color, clearColor, null, java.util.OptionalDouble.empty());
    }

    /** Uploads pixels into a region of one mip level (and layer); the stand-in keeps no pixels. */
    public void writeToTexture(com.mojang.blaze3d.api.textures.GpuTexture texture, ByteBuffer source, int mipLevel,
                               int depthOrLayer, int destX, int destY, int width, int height) {
        if (texture.isClosed()) {
            throw new IllegalStateException("Writing into a closed texture " + texture.getLabel());
        }
    }

    /** Copies a region from one texture into another; the stand-in keeps no pixels. */
    public void copyTextureToTexture(com.mojang.blaze3d.api.textures.GpuTexture source,
                                     com.mojang.blaze3d.api.textures.GpuTexture destination, int mipLevel,
                                     int destX, int destY, int sourceX, int sourceY, int width, int height) {
    }
}
