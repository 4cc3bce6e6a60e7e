package com.selvitec.door;

import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * One kind of Selvitec door: its opening {@code movement}, how many ticks that
 * movement takes ({@code openingTicks}), its {@code redstone} mode, its
 * {@code sound}s, the vanilla {@code blockSet} it is built on, whether it is
 * {@code translucent}, an optional {@code model} and whether it {@code swing}s.
 */
public record SelvitecDoorKind(
		String id,
		DoorMovement movement,
		int openingTicks,
		RedstoneMode redstone,
		DoorSound sound,
		BlockSetType blockSet,
		boolean translucent,
		/** Model id; {@code null} for the default. */
		String model,
		/** Whether the door swings open and falls shut by itself instead of staying open. */
		boolean swing) {

	// Shorthand for a kind with the default model that does not swing.
	public SelvitecDoorKind(String id, DoorMovement movement, int openingTicks,
						 RedstoneMode redstone, DoorSound sound, BlockSetType blockSet,
						 boolean translucent) {
		// Defaults to the null model and no swing. An openingTicks below 1 is read as 1 by the
		// block entity.
		this(id, movement, openingTicks, redstone, sound, blockSet, translucent, null, false);
	}
}
