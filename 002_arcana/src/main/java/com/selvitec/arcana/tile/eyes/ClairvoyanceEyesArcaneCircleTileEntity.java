/*
 * An arcane circle block entity that yields a clairvoyance eyes scroll through ScrollGiver.
 * Placement and circle behavior are inherited from ArcaneCircleTileEntity.
 */
package com.selvitec.arcana.tile.eyes;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ClairvoyanceEyesArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Hands the base class the clairvoyanceEyes type together with the given position and state.
     */
    public ClairvoyanceEyesArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.clairvoyanceEyes.get(), pPos, pBlockState);
    }

    /**
     * Returns a newly made single scroll stack, so callers can change or hand it out freely.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.clairvoyanceEyesScroll.get());
    }

    
}
