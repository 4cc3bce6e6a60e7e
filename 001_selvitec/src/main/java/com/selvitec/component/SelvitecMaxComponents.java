/*
 * Holds the max_state stack component type, registered when the class initializes with the state
 * record's codecs for saving and for syncing to clients.
 */
package com.selvitec.component;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Selvitec's data components.
 */
public final class SelvitecMaxComponents {
	/**
	 * Registry.register returns the type it registered, so this field and the registry entry are
	 * the same instance.
	 */
	public static final DataComponentType<SelvitecMaxStateComponent> MAX_STATE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
			SelvitecMaxMod.id("max_state"),
			DataComponentType.<SelvitecMaxStateComponent>builder()
					.persistent(SelvitecMaxStateComponent.CODEC)
					.networkSynchronized(SelvitecMaxStateComponent.STREAM_CODEC)
					.build());

	private SelvitecMaxComponents() {
	}

	/** Class-init anchor: calling this forces {@link #MAX_STATE}'s registration. */
	public static void init() {
	}
}
