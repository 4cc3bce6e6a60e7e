package com.selvitec.arcana.platform.client.render;

import com.selvitec.arcana.platform.mixin.client.LevelRendererAccessor;

import net.minecraft.client.Minecraft;

/**
 * Buffer source that submits to the level renderer's submit node storage, or records only when there is no level renderer.
 */
public final class ArcanaRenderBuffers {

    private ArcanaRenderBuffers() {
    }

    public static MultiBufferSource.BufferSource bufferSource() {
        Minecraft minecraft = Minecraft.getInstance();
        // While there is no level renderer, the collector is null. Buffers handed out then record
        // vertices that are never submitted.
        return new MultiBufferSource.BufferSource(minecraft.levelRenderer == null ? null
                : ((LevelRendererAccessor) minecraft.levelRenderer).arcana$submitNodeStorage());
    }
}
