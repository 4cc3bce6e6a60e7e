/*
 * Rakes sand when the item is used on a block: sand or red sand becomes its raked form, and sand
 * already raked is reshaped. The raked block comes from the clicked block and its shape from the
 * player's horizontal facing through RakedSand.shapeFor; updateState then runs on the new state so
 * it joins the raked sand around it. Any other block passes the use on unchanged.
 */
package com.selvitec.creature.structure.monastery.sand;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sand rake: drawn over sand (or raked sand), it rakes lines into it along the way the player
 * faces, and the lines join up with the raked sand around.
 */
public class SandRakeItem extends Item {
    public SandRakeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        RakedSand raked;
        // Already raked sand keeps its own block, so red raked sand stays red.
        if (state.getBlock() instanceof RakedSand already) raked = already;
        else if (state.is(Blocks.SAND)) raked = (RakedSand) MonasterySand.RAKED_SAND;
        else if (state.is(Blocks.RED_SAND)) raked = (RakedSand) MonasterySand.RED_RAKED_SAND;
        else return InteractionResult.PASS;
        // The world change and the durability cost happen on the server only; both sides report
        // SUCCESS.
        if (!level.isClientSide()) {
            BlockState next = raked.shapeFor(context.getHorizontalDirection());
            level.setBlock(pos, next, Block.UPDATE_ALL);
            raked.updateState(next, level, pos, true);
            Player player = context.getPlayer();
            // Each raking costs one point of durability, and only when a player holds the rake.
            if (player != null) context.getItemInHand().hurtAndBreak(1, player, context.getHand());
        }
        return InteractionResult.SUCCESS;
    }
}
