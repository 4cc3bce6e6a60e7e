/*
 * Registers the blade_profile and blade_activity item component types in the built-in data
 * component registry, each with its record's CODEC for saving and its STREAM_CODEC for client
 * sync. Registration happens in static initializers, so it runs only once this class is first
 * initialized, which calling the empty init() forces.
 */
package com.selvitec.blade.state;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * The selvitec blade state item components, persisted and synchronized
 * to clients.
 */
public final class BladeComponents {

    public static final DataComponentType<BladeProfile> BLADE_PROFILE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            SelvitecMaxMod.id("blade_profile"),
            DataComponentType.<BladeProfile>builder()
                    .persistent(BladeProfile.CODEC)
                    .networkSynchronized(BladeProfile.STREAM_CODEC)
                    .build());

    public static final DataComponentType<BladeActivity> BLADE_ACTIVITY = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            SelvitecMaxMod.id("blade_activity"),
            DataComponentType.<BladeActivity>builder()
                    .persistent(BladeActivity.CODEC)
                    .networkSynchronized(BladeActivity.STREAM_CODEC)
                    .build());

    /**
     * Private constructor: the class only holds the registered static fields.
     */
    private BladeComponents() {
    }

    /** Forces class load, registering the components. */
    public static void init() {
    }
}
