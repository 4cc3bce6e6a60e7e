package com.selvitec.creature.sunchieftain;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * {@link #SUNBLOCK} — a beneficial mob effect that armours its bearer:
 * incoming damage is scaled by {@code (25 - (amplifier + 2) * 5) / 25},
 * so amplifier 0 lets 60% through and amplifier 3 or higher blocks it
 * entirely. It also heals 1 hp every {@code 50 >> amplifier} ticks.
 */
public final class SunblockEffect {

    public static final Holder<MobEffect> SUNBLOCK =
            Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
                    SelvitecMaxMod.id("sunblock"), new Effect());

    /** How long the Seer's Sunblock lasts per activation, in ticks. */
    public static final int SEER_DURATION = 20;

    private SunblockEffect() {}

    public static void init() {}

    /**
     * Apply Sunblock's damage reduction to {@code damage}, never going below
     * zero. Damage that bypasses resistance and falling out of the world are
     * left untouched.
     */
    public static float reducedDamage(LivingEntity entity, DamageSource source,
            float damage) {
        MobEffectInstance effect = entity.getEffect(SUNBLOCK);
        if (effect == null
                || source.is(DamageTypeTags.BYPASSES_RESISTANCE)
                || source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return damage;
        }
        // Amplifiers 0-3 give cut 10, 15, 20, 25, letting 60%, 40%, 20% and 0% through. Above 3
        // the factor turns negative and max clamps it to 0. For example, 10 damage at amplifier 1
        // becomes 10 * 10 / 25 = 4.
        int cut = (effect.getAmplifier() + 2) * 5;
        return Math.max(damage * (25 - cut) / 25f, 0f);
    }

    public static void apply(LivingEntity target, int duration) {
        // Amplifier 0, so 60% of incoming damage gets through.
        target.addEffect(new MobEffectInstance(SUNBLOCK, duration));
    }

    private static final class Effect extends MobEffect {
        Effect() {
            super(MobEffectCategory.BENEFICIAL, 0xFFDF42);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Always true so applyEffectTick runs every tick; the healing interval is checked
            // there.
            return true;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity,
                int amplifier) {
            // Heals every 50 >> amplifier ticks; no healing once that reaches zero.
            int every = 50 >> amplifier;
            // Timed by the bearer's age: amplifier 0 heals every 50 ticks, 1 every 25, 5 every
            // tick, and 6 or higher never.
            if (every > 0 && entity.tickCount % every == 0
                    && entity.getHealth() < entity.getMaxHealth()) {
                entity.heal(1f);
            }
            // Returning true keeps the effect active.
            return true;
        }
    }
}
