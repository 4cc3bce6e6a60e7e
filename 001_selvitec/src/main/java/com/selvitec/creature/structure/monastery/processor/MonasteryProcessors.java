package com.selvitec.creature.structure.monastery.processor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

final class MonasteryProcessors {
    private MonasteryProcessors() {
    }

    // During world generation, only handle positions inside the chunk currently being generated.
    static boolean belongsToThisChunk(LevelReader level, BlockPos pos) {
        // Outside world generation every position passes. The shift by 4 turns block coordinates
        // into chunk coordinates and floors negatives, so x=-1 maps to chunk -1 and x=17 to chunk
        // 1.
        return !(level instanceof WorldGenRegion worldGenRegion)
                || worldGenRegion.getCenter().equals(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
    }

    // Sets the block directly in the chunk without update flags; does nothing if the chunk is not loaded.
    static void writeQuietly(LevelReader level, BlockPos pos, BlockState state) {
        // false means the chunk is never loaded or generated here. null comes back only if the
        // chunk is not loaded at any status.
        ChunkAccess chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, false);
        if (chunk == null) {
            return;
        }
        // Flag 0 means no neighbour updates and no client sync.
        chunk.setBlockState(pos, state, 0);
    }

    static boolean inWritableColumn(LevelReader level, BlockPos pos) {
        // The lower bound is exclusive, so min Y itself never counts as writable.
        return pos.getY() > level.getMinY() && pos.getY() <= level.getMaxY();
    }
}
