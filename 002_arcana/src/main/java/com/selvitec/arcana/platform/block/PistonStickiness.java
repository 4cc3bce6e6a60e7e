package com.selvitec.arcana.platform.block;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Version-independent piston sticky-block checks.
 */
public final class PistonStickiness {
    private PistonStickiness() {
    }

    /** Whether the block is a slime or honey block. */
    public static boolean isStickyBlock(final BlockState state) {
        return state.is(Blocks.SLIME_BLOCK) || state.is(Blocks.HONEY_BLOCK);
    }

    /** Honey and slime refuse each other; any other pair sticks when either side is a sticky block. */
    public static boolean canStickTo(final BlockState first, final BlockState second) {
        // Both orders are checked, so the result is symmetric. Honey/slime gives false,
        // slime/stone gives true, stone/stone gives false.
        if (first.is(Blocks.HONEY_BLOCK) && second.is(Blocks.SLIME_BLOCK)) {
            return false;
        }
        if (first.is(Blocks.SLIME_BLOCK) && second.is(Blocks.HONEY_BLOCK)) {
            return false;
        }
        // Two sticky blocks of the same kind stick to each other.
        return isStickyBlock(first) || isStickyBlock(second);
    }

    /** Whether the block is a slime block. */
    public static boolean isSlimeBlock(final BlockState state) {
        return state.is(Blocks.SLIME_BLOCK);
    }
}
