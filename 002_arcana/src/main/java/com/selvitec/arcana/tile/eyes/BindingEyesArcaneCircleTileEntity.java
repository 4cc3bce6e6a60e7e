/*
 * An arcane circle block entity whose only added behavior is handing out a binding eyes scroll
 * through the ScrollGiver contract. Everything else comes from ArcaneCircleTileEntity.
 */
package com.selvitec.arcana.tile.eyes;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BindingEyesArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Forwards position and state unchanged and pairs them with the bindingEyes registered type.
     */
    public BindingEyesArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.bindingEyes.get(), pPos, pBlockState);
    }

    /**
     * Builds a new one-item stack on every call, so each caller owns its own copy.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.bindingEyesScroll.get());
    }

    
}
