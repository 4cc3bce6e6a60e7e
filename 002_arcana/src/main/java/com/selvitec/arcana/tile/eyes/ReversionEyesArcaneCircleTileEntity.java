/*
 * An arcane circle block entity that produces a reversion eyes scroll through ScrollGiver. It adds
 * no state of its own beyond ArcaneCircleTileEntity.
 */
package com.selvitec.arcana.tile.eyes;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ReversionEyesArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Passes the reversionEyes type with the given position and state to the base class.
     */
    public ReversionEyesArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.reversionEyes.get(), pPos, pBlockState);
    }

    /**
     * Each call yields a brand new single-scroll stack, so handing it out leaves later calls
     * unaffected.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.reversionEyesScroll.get());
    }

    
}
