/*
 * Keeps one chunk's lake-block and fog-projector positions in concurrent sets, plus a flag that
 * marks the chunk for a lake retro-fix. The getters hand out the live sets, so callers change this
 * object's state directly.
 */
package com.selvitec.arcana.dataattachments.chunks;

import io.netty.util.internal.ConcurrentSet;

import net.minecraft.core.BlockPos;

public class ChunkArcana implements IChunkArcana {

    private ConcurrentSet<BlockPos> lakeBlocks = new ConcurrentSet<>();
    private ConcurrentSet<BlockPos> fogProjectors = new ConcurrentSet<>();
    /**
     * A freshly built instance starts marked for the fix. ChunkArcanaStorage.read instead uses
     * false when the flag key is absent.
     */
    private boolean needsRetroFix = true;

    public ConcurrentSet<BlockPos> getLakeBlocks() {
        return lakeBlocks;
    }

    public void setLakeBlocks(ConcurrentSet<BlockPos> lakeBlocks) {
        this.lakeBlocks = lakeBlocks;
    }

    public ConcurrentSet<BlockPos> getFogProjectors() {
        return fogProjectors;
    }

    public void setFogProjectors(ConcurrentSet<BlockPos> fogProjectors) {
        this.fogProjectors = fogProjectors;
    }

    @Override
    public boolean needsRetroFixLake() {
        return needsRetroFix;
    }

    @Override
    public void setNeedsRetroFixLake(boolean shouldRetroFix) {
        needsRetroFix = shouldRetroFix;
    }

    @Override
    public void copyArcana(IChunkArcana arcana) {
        if(arcana != null){
            setNeedsRetroFixLake(arcana.needsRetroFixLake());
            setLakeBlocks(arcana.getLakeBlocks());
            setFogProjectors(arcana.getFogProjectors());
        }
    }

}
