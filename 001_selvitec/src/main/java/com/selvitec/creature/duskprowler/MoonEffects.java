/*
 * Registers three moon effects and a persistent attachment, and hooks Fabric's effect events so
 * that shrouding stashes and suspends every other effect. While the shroud is active, new effects
 * are refused. When the shroud is removed, the stashed copies are reapplied. init must run once
 * for the hooks to exist. brittleDamage is a separate damage scaler for the brittle effect.
 */
package com.selvitec.creature.duskprowler;

import com.selvitec.SelvitecMaxMod;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class MoonEffects {
    private MoonEffects() {}

    public static final Holder<MobEffect> MOONBOUND = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, SelvitecMaxMod.id("moonbound"), new Effect(MobEffectCategory.BENEFICIAL, 0x5C54E9));
    public static final Holder<MobEffect> BRITTLE = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, SelvitecMaxMod.id("brittle"), new Effect(MobEffectCategory.HARMFUL, 0xA5F046));
    public static final Holder<MobEffect> SHROUDED = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, SelvitecMaxMod.id("shrouded"), new Effect(MobEffectCategory.NEUTRAL, 0xF0F0F0));

    // Effects that were active when the entity became shrouded, restored once the shroud ends
    public static final AttachmentType<List<MobEffectInstance>> SET_ASIDE = AttachmentRegistry.create(SelvitecMaxMod.id("shrouded_effects"), builder -> builder.persistent(Codec.list(MobEffectInstance.CODEC)));

    /**
     * Plain subclass used only to construct the three effects above.
     */
    private static final class Effect extends MobEffect {
        Effect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static void init() {
        // While shrouded, no new effects can be applied unless the shroud is about to end
        ServerMobEffectEvents.ALLOW_ADD.register((instance, entity, context) -> {
            MobEffectInstance shroud = entity.getEffect(MoonEffects.SHROUDED);
            // Adding is allowed again when the shroud has at most one tick left.
            return shroud == null || shroud.endsWithin(1);
        });

        ServerMobEffectEvents.BEFORE_ADD.register((instance, entity, context) -> {
            if (instance.is(MoonEffects.SHROUDED)) {
                // Starts from any existing stash so that reapplying the shroud merges rather than
                // loses earlier set-aside effects.
                List<MobEffectInstance> setAside = new ArrayList<>(Objects.requireNonNullElse(entity.getAttached(MoonEffects.SET_ASIDE), List.of()));
                for (MobEffectInstance active : entity.getActiveEffects()) {
                    if (!active.is(MoonEffects.SHROUDED)) {
                        // Keeps at most one entry per effect, preferring the currently active
                        // instance.
                        setAside.removeIf(old -> old.getEffect().equals(active.getEffect()));
                        // Stores a copy so the live instance ticking down no longer changes the
                        // stash.
                        setAside.add(new MobEffectInstance(active));
                    }
                }
                // Detaching first means that if clearing effects removes an earlier shroud and
                // fires the removal handler, it finds nothing to restore; the merged stash is
                // attached after clearing.
                entity.removeAttached(MoonEffects.SET_ASIDE);
                entity.removeAllEffects();
                // Stored as an unmodifiable snapshot.
                entity.setAttached(MoonEffects.SET_ASIDE, List.copyOf(setAside));
            }
        });

        ServerMobEffectEvents.AFTER_REMOVE.register((instance, entity, context) -> {
            if (instance.is(MoonEffects.SHROUDED)) {
                // Takes and clears the stash in one step, so a second removal restores nothing.
                List<MobEffectInstance> setAside = entity.removeAttached(MoonEffects.SET_ASIDE);
                if (setAside != null) {
                    for (MobEffectInstance effect : setAside) {
                        // The shroud is already gone here, so the add filter lets these through.
                        entity.addEffect(new MobEffectInstance(effect));
                    }
                }
            }
        });
    }

    public static float brittleDamage(LivingEntity entity, DamageSource source, float damage) {
        MobEffectInstance brittle = entity.getEffect(BRITTLE);
        // Void damage is never scaled.
        if (brittle != null && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            int extra = (brittle.getAmplifier() + 1) * 5;
            int factor = 25 + extra;
            // Multiplier is (25 + 5·(amplifier+1))/25: amplifier 0 gives 30/25 = 1.2, so 10 damage
            // becomes 12; amplifier 1 gives 1.4. Negative results clamp to 0.
            return Math.max((damage * factor) / 25.0F, 0.0F);
        } else return damage;
    }
}
