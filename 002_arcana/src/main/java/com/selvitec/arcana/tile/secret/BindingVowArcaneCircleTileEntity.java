/*
 * Arcane circle whose only addition to the base circle is acting as a ScrollGiver for the binding
 * vow scroll.
 */
package com.selvitec.arcana.tile.secret;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BindingVowArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver {

	public BindingVowArcaneCircleTileEntity(BlockPos pos, BlockState state) {
		// Hands the binding_vow registered type and the given position and state to the base.
		super(ModTileEntities.binding_vow.get(), pos, state);
	}

	public ItemStack getItemToGive() {
		// Returns a fresh one-item stack on each call, so every caller gets its own.
		return new ItemStack(ModItems.bindingVowScroll.get());
	}
}
