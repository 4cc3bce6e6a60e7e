package com.selvitec.arcana.potion;

import com.selvitec.arcana.platform.client.extensions.IClientMobEffectExtensions;
import com.selvitec.arcana.platform.event.RegisterClientExtensionsEvent;
import com.selvitec.arcana.platform.registry.DeferredHolder;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Hides an effect from the inventory and the HUD when the effect says it should not be shown
 * ({@link NoShowEffect#shouldShow()}), as the cooldown effects do.
 */
public class NoShowMobEffectExtensions implements IClientMobEffectExtensions {

    public static void registerHelper(RegisterClientExtensionsEvent event, DeferredHolder<MobEffect, MobEffect> effect) {
        event.registerMobEffect(new NoShowMobEffectExtensions(), effect.getDelegate());
    }

    @Override
    public boolean isVisibleInInventory(MobEffectInstance instance) {
        return shown(instance);
    }

    @Override
    public boolean isVisibleInGui(MobEffectInstance instance) {
        return shown(instance);
    }

    /** Effects that don't say are shown. */
    private static boolean shown(MobEffectInstance instance) {
        return !(instance.getEffect().value() instanceof NoShowEffect effect) || effect.shouldShow();
    }
}
