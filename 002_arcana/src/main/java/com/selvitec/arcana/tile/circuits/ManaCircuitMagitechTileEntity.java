/*
 * A mana circuit like the base one, except that it is registered under its own block entity type
 * and holds MANA_CIRCUIT_MAGITECH_CAPACITY.
 */
package com.selvitec.arcana.tile.circuits;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.tile.ModTileEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ManaCircuitMagitechTileEntity extends ManaCircuitTileEntity{

	public ManaCircuitMagitechTileEntity(BlockPos pos, BlockState state) {
		super(ModTileEntities.circuitMagitech.get(),pos, state);
	}

	@Override
	public int getMaxMana() {
		return MTConfig.MANA_CIRCUIT_MAGITECH_CAPACITY;
	}

}
