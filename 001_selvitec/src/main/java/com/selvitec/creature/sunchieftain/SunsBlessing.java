package com.selvitec.creature.sunchieftain;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * {@link #SUNS_BLESSING} — a beneficial marker effect with no tick
 * behaviour of its own.
 */
public final class SunsBlessing {

    public static final Holder<MobEffect> SUNS_BLESSING =
            Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
                    SelvitecMaxMod.id("suns_blessing"), new Effect());

    private SunsBlessing() {}

    /**
     * Calling it loads the class, which registers SUNS_BLESSING.
     */
    public static void init() {}

    /**
     * Grant the blessing with infinite duration ({@code -1}), not ambient
     * and without visible particles.
     */
    public static void grant(Player player) {
        player.addEffect(
                new MobEffectInstance(SUNS_BLESSING, -1, 0, false, false));
    }

    /**
     * No tick overrides, so the effect does nothing by itself and matters only where something
     * checks for it.
     */
    private static final class Effect extends MobEffect {
        Effect() {
            super(MobEffectCategory.BENEFICIAL, 0xFFDF42);
        }
    }
}
