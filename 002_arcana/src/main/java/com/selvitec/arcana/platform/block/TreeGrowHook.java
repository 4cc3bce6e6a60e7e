package com.selvitec.arcana.platform.block;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Custom tree growth: grow the tree and return {@code true}, or do nothing and return {@code false}. */
public interface TreeGrowHook {

    /**
     * Return true only if the tree was grown through placeFunction; false signals that nothing was
     * placed.
     */
    default boolean onTreeGrow(final BlockState state, final WorldGenLevel level, final BiConsumer<BlockPos, BlockState> placeFunction,
                               final RandomSource randomSource, final BlockPos pos, final Object randomfeaturePlacedFeature) {
        return false;
    }

}
