package com.selvitec.arcana.platform.block;

/**
 * The direction in which to push the player, based on which direction the bubble column is.
 */
public enum BubbleColumnDirection {
	/**
	 * Players should be pushed upward.
	 */
	UPWARD,
	/**
	 * Players should be pushed downward.
	 */
	DOWNWARD
}
