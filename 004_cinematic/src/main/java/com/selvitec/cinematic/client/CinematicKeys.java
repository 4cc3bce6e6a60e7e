package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.mojang.blaze3d.platform.InputConstants;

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

	/** Opens the settings screen; unbound until the player picks a key in Controls. */
	static final KeyMapping SETTINGS = new KeyMapping("key.selvitec.cinematic.settings", InputConstants.Type.KEYBOARD,
		InputConstants.UNKNOWN.getValue(), CATEGORY);

	private CinematicKeys() {
	}
}
