/*
 * An arcane circle block entity that adds one thing to ArcaneCircleTileEntity: it supplies a black
 * flame eyes scroll when asked through ScrollGiver.
 */
package com.selvitec.arcana.tile.eyes;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BlackFlameEyesArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Has the two-argument shape of a block entity factory. It passes the blackFlameEyes type to
     * the base class.
     */
    public BlackFlameEyesArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.blackFlameEyes.get(), pPos, pBlockState);
    }

    /**
     * Each call creates a fresh stack of one scroll, so giving it away never touches shared state.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.blackFlameEyesScroll.get());
    }

    
}
