// Stand-in for Minecraft's MobEffects: the game's status effects; healing, harming, regeneration, poison and wither act, the rest are markers or attribute modifiers.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    private MobEffects() {
    }

    public static final Holder<MobEffect> SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, Identifier.withDefaultNamespace("effect.speed"), 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, Identifier.withDefaultNamespace("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> HASTE = register("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043));
    public static final Holder<MobEffect> STRENGTH = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, Identifier.withDefaultNamespace("effect.strength"), 3.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> INSTANT_HEALTH = register("instant_health", new Instant(MobEffectCategory.BENEFICIAL, 0xF82423, true));
    public static final Holder<MobEffect> INSTANT_DAMAGE = register("instant_damage", new Instant(MobEffectCategory.HARMFUL, 0xA9656A, false));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new Periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50,
            (level, e, amp) -> {
                if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F);
                return true;
            }));
    public static final Holder<MobEffect> RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    /**
     * Hunger and saturation are plain markers here, saturation not even instantaneous, and
     * absorption grants nothing; in Minecraft hunger drains food, saturation restores it at once
     * and absorption raises maximum absorption.
     */
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653));
    /**
     * Weakness carries no attack damage modifier here and haste no attack speed modifier, unlike
     * Minecraft, where weakness lowers attack damage and haste raises attack speed.
     */
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48));
    public static final Holder<MobEffect> POISON = register("poison", new Periodic(MobEffectCategory.HARMFUL, 0x87A363, 25,
            (level, e, amp) -> {
                if (e.getHealth() > 1.0F) e.hurtServer(level, e.damageSources().magic(), 1.0F);
                return true;
            }));
    public static final Holder<MobEffect> WITHER = register("wither", new Periodic(MobEffectCategory.HARMFUL, 0x736156, 40,
            (level, e, amp) -> {
                e.hurtServer(level, e.damageSources().wither(), 1.0F);
                return true;
            }));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> NAUSEA = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> SATURATION = register("saturation", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF82423));

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(name), effect);
    }

    /** An effect's action on an entity. */
    private interface Action {
        boolean apply(ServerLevel level, LivingEntity entity, int amplifier);
    }

    /** Acts every interval ticks, halved per amplifier level. */
    private static final class Periodic extends MobEffect {
        private final int interval;
        private final Action action;

        Periodic(MobEffectCategory category, int color, int interval, Action action) {
            super(category, color);
            this.interval = interval;
            this.action = action;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int i = interval >> amplifier;
            return i <= 0 || duration % i == 0;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            return action.apply(level, entity, amplifier);
        }
    }

    /** Heals or hurts 4 (or 6, 8...) at once. */
    private static final class Instant extends MobEffect {
        private final boolean heal;

        Instant(MobEffectCategory category, int color, boolean heal) {
            super(category, color);
            this.heal = heal;
        }

        @Override
        public boolean isInstantenous() {
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration >= 1;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            // Heals or harms every entity alike in this stub; Minecraft swaps the two for entities
            // whose heal and harm are inverted, such as undead mobs.
            if (heal) {
                entity.heal(Math.max(4 << amplifier, 0));
            } else {
                entity.hurtServer(level, entity.damageSources().magic(), 6 << amplifier);
            }
            return true;
        }
    }
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84));
}
