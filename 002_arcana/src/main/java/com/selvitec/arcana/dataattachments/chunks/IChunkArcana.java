/*
 * Defines a chunk's arcana state as ChunkArcanaStorage reads and writes it: two settable sets of
 * block positions, the lake retro-fix flag, and copyArcana for taking over another instance's
 * state.
 */
package com.selvitec.arcana.dataattachments.chunks;

import io.netty.util.internal.ConcurrentSet;

import net.minecraft.core.BlockPos;

public interface IChunkArcana {
    //Chunks
    ConcurrentSet<BlockPos> getLakeBlocks();
    void setLakeBlocks(ConcurrentSet<BlockPos> chunks);
    ConcurrentSet<BlockPos> getFogProjectors();
    void setFogProjectors(ConcurrentSet<BlockPos> chunks);
    boolean needsRetroFixLake();
    void setNeedsRetroFixLake(boolean shouldRetroFix);

    void copyArcana(IChunkArcana arcana);

}
