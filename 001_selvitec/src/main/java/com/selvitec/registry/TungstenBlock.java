package com.selvitec.registry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Gungnir hull: a plain full block that only the tools in
 * {@link SelvitecItemTags#TUNGSTEN_HARVESTERS} (the needs_netherite_tool item tag) can dig.
 * With anything else in the main hand the block does not crack at all.
 */
public class TungstenBlock extends Block {

    public TungstenBlock(Properties properties) {
        super(properties);
    }

    /** Whether a held stack can dig tungsten. */
    public static boolean canHarvestWith(ItemStack tool) {
        return !tool.isEmpty() && tool.is(SelvitecItemTags.TUNGSTEN_HARVESTERS);
    }

    /**
     * Mining progress per tick. Creative players break it at once; anyone holding a harvester gets
     * the usual hardness-based rate; everyone else makes no progress.
     */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        if (player.isCreative()) {
            return 1.0f;
        }
        if (!canHarvestWith(player.getMainHandItem())) {
            return 0.0f;
        }
        float hardness = state.getDestroySpeed(level, pos);
        return hardness <= 0.0f ? 1.0f : player.getDestroySpeed(state) / hardness / 30.0f;
    }
}
