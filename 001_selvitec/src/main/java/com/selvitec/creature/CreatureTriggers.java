package com.selvitec.creature;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.advancements.criterion.PlayerTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * The advancement criteria the creatures fire: taking the Stoneshaper's trial, and failing it.
 */
public final class CreatureTriggers {
    private CreatureTriggers() {}

    public static final PlayerTrigger STONESHAPER_CHALLENGE = register("stoneshaper_challenge");
    public static final PlayerTrigger STONESHAPER_FAILURE = register("stoneshaper_failure");

    /** Forces static init so both triggers are registered. */
    public static void init() {}

    private static PlayerTrigger register(String name) {
        return Registry.register(BuiltInRegistries.TRIGGER_TYPES, SelvitecMaxMod.id(name), new PlayerTrigger());
    }
}
