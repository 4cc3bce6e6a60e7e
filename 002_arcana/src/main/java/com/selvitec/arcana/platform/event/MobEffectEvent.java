package com.selvitec.arcana.platform.event;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Base class for events involving MobEffects on an entity.<br>
 * <br>
 * {@link #entity} contains the LivingEntity that is involved with this
 * event.<br>
 * {@link #effectInstance} contains the MobEffectInstance that is involved with this
 * event.
 */
public abstract class MobEffectEvent extends Event {
    private LivingEntity entity;
    private MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        this.entity = entity;
        this.effectInstance = effectInstance;
    }
    public LivingEntity getEntity() {
        return entity;
    }
    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /**
     * A MobEffect was added to an entity.
     */
    public static class Added extends MobEffectEvent {
        /**
         * The instance the entity held before this addition, kept beside the new one so handlers
         * can compare them.
         */
        private MobEffectInstance oldEffectInstance;
        private Entity effectSource;

        /**
         * The effect source is stored as given, separately from the entity that receives the
         * effect.
         */
        public Added(LivingEntity entity, MobEffectInstance effectInstance, MobEffectInstance oldEffectInstance, Entity effectSource) {
            super(entity, effectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.effectSource = effectSource;
        }
        public MobEffectInstance getOldEffectInstance() {
            return oldEffectInstance;
        }

        public Entity getEffectSource() {
            return effectSource;
        }
    }

    /**
     * A MobEffect expired on an entity.
     */
    public static class Expired extends MobEffectEvent {
        /**
         * Expired carries only the entity and the instance that ran out, with no source or
         * previous instance.
         */
        public Expired(LivingEntity entity, MobEffectInstance effectInstance) {
            super(entity, effectInstance);
        }
    }

    /**
     * A MobEffect is removed from an entity.<br>
     * <br>
     * This event is cancelable.
     */
    public static class Remove extends MobEffectEvent {
        /**
         * Remove keeps the effect Holder itself, apart from the instance passed to the base class.
         */
        private Holder<MobEffect> effect;

        public Remove(LivingEntity entity, MobEffectInstance effectInstance, Holder<MobEffect> effect) {
            super(entity, effectInstance);
            this.effect = effect;
        }

        /**
         * Only Remove is cancelable in this file; Added and Expired keep the base class behaviour.
         */
        @Override
        public boolean isCancelable() {
            return true;
        }

        public Holder<MobEffect> getEffect() {
            return effect;
        }
    }
}
