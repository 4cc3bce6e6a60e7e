package com.selvitec.arcana.platform.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hook to fetch the block state's light emission level based on its world position.
 */
public interface PositionLightHook {

    /**
     * Gets the light value that this block should emit.
     *
     * @param state The current block state
     * @param level The current level
     * @param pos   Position of the block
     * @return The light value
     */
    default int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        // 0 means no light. Light levels run from 0 to 15.
        return 0;
    }
}
