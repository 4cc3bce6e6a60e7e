/*
 * An arcane circle block entity whose ScrollGiver role is to yield a death collection eyes scroll.
 * All other behavior lives in ArcaneCircleTileEntity.
 */
package com.selvitec.arcana.tile.eyes;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class DeathCollectionEyesArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Ties this instance to the deathCollectionEyes type. Position and state pass straight
     * through.
     */
    public DeathCollectionEyesArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.deathCollectionEyes.get(), pPos, pBlockState);
    }

    /**
     * A new stack of one scroll is made per call, so repeated calls never share an item.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.deathCollectionEyesScroll.get());
    }

    
}
