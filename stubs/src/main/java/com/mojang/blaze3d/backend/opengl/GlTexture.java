// Stand-in for Blaze3D's OpenGL GlTexture: a device texture with a GL name; the stand-in hands out made-up names.
package com.mojang.blaze3d.backend.opengl;

import com.mojang.blaze3d.api.GpuFormat;
import com.mojang.blaze3d.api.textures.GpuTexture;

import java.util.concurrent.atomic.AtomicInteger;

public class GlTexture extends GpuTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id;

    public GlTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        super(label, usage, format, width, height, depthOrLayers, mipLevels);
        this.id = NEXT_ID.getAndIncrement();
    }

    /** The texture's GL name. */
    public int glId() {
        return id;
    }
}
