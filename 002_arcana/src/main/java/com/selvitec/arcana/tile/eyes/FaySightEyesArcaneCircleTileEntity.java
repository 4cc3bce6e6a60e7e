/*
 * An arcane circle block entity that gives out a fay sight eyes scroll via ScrollGiver and
 * otherwise behaves as its ArcaneCircleTileEntity parent.
 */
package com.selvitec.arcana.tile.eyes;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class FaySightEyesArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Supplies the faySightEyes type to the base constructor, with position and state unchanged.
     */
    public FaySightEyesArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.faySightEyes.get(), pPos, pBlockState);
    }

    /**
     * Creates a separate one-scroll stack on each call, so each caller receives its own item.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.faySightEyesScroll.get());
    }

    
}
