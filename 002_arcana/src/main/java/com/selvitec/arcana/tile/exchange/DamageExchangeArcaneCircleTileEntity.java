/*
 * Binds the wound exchange circle block entity to its registered block entity type. Through
 * ScrollGiver it hands out a wound exchange scroll stack whenever one is asked for.
 */
package com.selvitec.arcana.tile.exchange;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The wound exchange circle, which gives its scroll when used with spell cloth. */
public class DamageExchangeArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver {

    public DamageExchangeArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.damageExchange.get(), pos, state);
    }

    @Override
    public ItemStack getItemToGive() {
        // Builds a new one-item stack on every call, so the caller owns it and can change or
        // insert it without affecting later calls.
        return new ItemStack(ModItems.damageExchangeScroll.get());
    }
}
