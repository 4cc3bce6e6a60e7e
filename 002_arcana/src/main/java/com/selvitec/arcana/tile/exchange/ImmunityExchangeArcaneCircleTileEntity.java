/*
 * Binds the immunity exchange circle block entity to its registered block entity type. Through
 * ScrollGiver it supplies an immunity exchange scroll stack each time one is requested.
 */
package com.selvitec.arcana.tile.exchange;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The immunity exchange circle, which gives its scroll when used with spell cloth. */
public class ImmunityExchangeArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver {

    public ImmunityExchangeArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.immunityExchange.get(), pos, state);
    }

    @Override
    public ItemStack getItemToGive() {
        // Each call creates a new stack of count one, so whatever receives it may move, change or
        // insert it without sharing state with later calls.
        return new ItemStack(ModItems.immunityExchangeScroll.get());
    }
}
