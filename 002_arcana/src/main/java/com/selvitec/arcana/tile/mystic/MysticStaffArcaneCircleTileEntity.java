/*
 * An arcane circle block entity that returns a scroll through ScrollGiver. Apart from that single
 * override, its behavior comes from ArcaneCircleTileEntity.
 */
package com.selvitec.arcana.tile.mystic;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class MysticStaffArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Forwards position and state and pairs them with the mysticStaff registered type for the base
     * class.
     */
    public MysticStaffArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.mysticStaff.get(), pPos, pBlockState);
    }

    /**
     * Builds and returns a new one-item scroll stack on each call, so every caller gets its own
     * copy.
     */
    @Override
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.explosionStaffScroll.get());
    }
    
}
