package com.selvitec.arcana.platform.block;

import net.minecraft.world.level.block.state.BlockState;

public interface BubbleColumnHook {
	/**
	 * Get the direction in which the bubble column should move players.
	 *
	 * @return The direction in which the bubble column should move players,
	 * or {@code null} to not push the player in any way.
	 */
	default BubbleColumnDirection getBubbleColumnDirection(BlockState state) {
		// Callers must treat null as "no push", not as a direction.
		return null;
	}
}
