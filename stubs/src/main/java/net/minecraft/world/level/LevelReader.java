// Stand-in for Minecraft's LevelReader: a block getter with height limits.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    int getMinY();

    int getHeight();

    boolean isClientSide();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    default boolean isLoaded(BlockPos pos) {
        return true;
    }

    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /** The chunk at chunk coordinates, or null when it is not available and may not be loaded. */
    default net.minecraft.world.level.chunk.ChunkAccess getChunk(int chunkX, int chunkZ, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) {
        return null;
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    /** The height of the column for the heightmap kind: one above its top block. */
    default int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }
}
