/*
 * Arcane circle that adds only ScrollGiver behaviour to the base circle, giving out the
 * strengthening scroll.
 */
package com.selvitec.arcana.tile.projection;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class StrengtheningArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver {

	public StrengtheningArcaneCircleTileEntity(BlockPos p, BlockState bs) {
		// Passes the strengthening registered type, plus position and state, up to the base
		// circle.
		super(ModTileEntities.strengthening.get(), p, bs);
	}

	public ItemStack getItemToGive() {
		// Makes a new one-item stack per call, so each caller owns its result.
		return new ItemStack(ModItems.strengtheningScroll.get());
	}
}
