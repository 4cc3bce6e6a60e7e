/*
 * An arcane circle block entity whose ScrollGiver result is a summon familiar scroll. It holds no
 * fields, and its other behavior is inherited from ArcaneCircleTileEntity.
 */
package com.selvitec.arcana.tile.familiar;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class SummonFamiliarArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Pairs the given position and state with the summonFamiliar type for the base class.
     */
    public SummonFamiliarArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.summonFamiliar.get(), pPos, pBlockState);
    }

    /**
     * Returns a fresh stack containing one scroll on every call, so callers own what they receive.
     */
    @Override
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.summonFamiliarScroll.get());
    }


    
}
