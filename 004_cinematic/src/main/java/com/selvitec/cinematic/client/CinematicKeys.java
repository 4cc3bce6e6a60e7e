package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;

import net.minecraft.client.KeyMapping;

/**
 * Key mapping category for the mod's interactions.
 */
final class CinematicKeys {

	/**
	 * Registered when this class first loads. Key mappings that use this category are grouped
	 * under it in Controls.
	 */
	static final KeyMapping.Category CATEGORY =
		KeyMapping.Category.register(Cinematic.id("interactions"));

	private CinematicKeys() {
	}
}
