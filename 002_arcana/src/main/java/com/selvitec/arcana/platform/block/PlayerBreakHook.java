package com.selvitec.arcana.platform.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Hook called when a player attempts to break a block.
 */
public interface PlayerBreakHook {

    /**
     * Called when a player attempts to break a block. Return false to cancel further processing.
     *
     * @param state       The BlockState being broken
     * @param level       The Level
     * @param pos         The Position of the block being broken
     * @param player      The Player who is breaking the block
     * @param tool        The tool being used to break the block
     * @param willHarvest True if the block being broken should be harvested
     * @param fluid       The FluidState of the current position
     * @return true if block destruction should continue, false to prevent the block from being destroyed
     */
    default boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, ItemStack tool, boolean willHarvest, FluidState fluid) {
        // The default never cancels, so the break continues unless an override returns false.
        return true;
    }

    /**
     * Always true, the same as the interface default. Ignores all of its arguments.
     */
    static boolean defaultDestroy(BlockState state, Level level, BlockPos pos, Player player, ItemStack tool, boolean willHarvest, FluidState fluid) {
        return true;
    }

}
