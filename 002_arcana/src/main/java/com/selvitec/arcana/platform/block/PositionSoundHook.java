package com.selvitec.arcana.platform.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hook to fetch a block state's sound type based on its world position.
 */
public interface PositionSoundHook {

    /**
     * Get the SoundType for the BlockState when placed in the world.
     *
     * @param state  The BlockState
     * @param level  The current level
     * @param pos    The Position of the block
     * @param entity The entity that is creating the sound, null if from world gen
     * @return The SoundType for the BlockState, or {@code null}
     */
    default SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        // null means this hook picks no sound type. entity is null for world generation, so
        // overrides must handle that.
        return null;
    }

}
