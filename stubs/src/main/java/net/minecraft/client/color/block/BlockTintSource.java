// Stand-in for Minecraft's BlockTintSource: the colour a tinted block face is multiplied by.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    /** The tint with no world around the block (as for its item). */
    int color(BlockState state);

    /** The tint at a place in a world; the world-free tint unless the source says otherwise. */
    default int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return color(state);
    }

    /** The tint of a block's breaking particles at a place; the in-world tint by default. */
    default int colorAsTerrainParticle(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return level instanceof BlockAndTintGetter tinted ? colorInWorld(state, tinted, pos) : color(state);
    }
}
