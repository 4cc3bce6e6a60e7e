package com.selvitec.arcana.platform.client.extensions;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Client-side hooks for how an effect is shown. Registered extensions are kept in
 * {@link #BY_EFFECT}; an effect without one is shown as usual.
 */
public interface IClientMobEffectExtensions {
    /** Keyed by the effect itself, compared by reference. */
    Map<MobEffect, IClientMobEffectExtensions> BY_EFFECT = new IdentityHashMap<>();

    /** Whether the effect is listed in the inventory screen. */
    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return true;
    }

    /** Whether the effect's icon is drawn on the HUD. */
    default boolean isVisibleInGui(MobEffectInstance instance) {
        return true;
    }
}
