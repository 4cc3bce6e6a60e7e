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
}
