package com.selvitec.arcana.platform.client.extensions;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side block hooks; by default no dynamic tint values are added. */
public interface IClientBlockExtensions {
    /**
     * Implementations append to tintValues. The default leaves the list unchanged.
     */
    default void collectDynamicTintValues(BlockState state, BlockAndTintGetter level, BlockPos pos, IntList tintValues) {
    }
}
