package com.selvitec.arcana.platform.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hook to customize the ItemStack generated when using pick-block (the middle-mouse button) on a block.
 */
public interface PickBlockHook {

    /**
     * Get the ItemStack that should be returned from pick-block.
     *
     * @param state       The picked BlockState
     * @param includeData True if the picked stack should include the BlockEntity's data, false otherwise
     * @return The ItemStack for the picked block, or {@code null}
     */
    default ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData, Player player) {
        // null means this hook supplies no stack. includeData only asks for block entity data; the
        // default ignores it.
        return null;
    }

}
