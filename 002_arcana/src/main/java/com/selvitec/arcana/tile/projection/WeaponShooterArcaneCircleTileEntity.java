/*
 * Arcane circle that adds only ScrollGiver behaviour to the base circle, and what it hands out is
 * the weapon shooter scroll.
 */
package com.selvitec.arcana.tile.projection;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * TODO: be compatible with mods that fire arrows.
 */
public class WeaponShooterArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver {

	public WeaponShooterArcaneCircleTileEntity(BlockPos p, BlockState bs) {
		// Builds the base circle with the weaponShooter registered type at this position and
		// state.
		super(ModTileEntities.weaponShooter.get(), p, bs);
	}

	public ItemStack getItemToGive() {
		// A new single-item stack is created on every call, so callers never share one.
		return new ItemStack(ModItems.weaponShooterScroll.get());
	}
}
