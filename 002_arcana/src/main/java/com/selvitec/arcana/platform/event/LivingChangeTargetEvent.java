package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Carries a mob together with the target it is about to be given and its original target.
 */
public class LivingChangeTargetEvent extends Event {

    private Mob entity;
    private LivingEntity newTarget;
    private LivingEntity originalTarget;

    public LivingChangeTargetEvent(Mob entity, LivingEntity newTarget, LivingEntity originalTarget) {
        this.entity = entity;
        this.newTarget = newTarget;
        this.originalTarget = originalTarget;
    }

    public Mob getEntity() {
        return entity;
    }

    /**
     * Returns the target the mob is about to receive. It is fixed at construction, since this
     * event has no setter for it.
     */
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public LivingEntity getOriginalTarget() {
        return originalTarget;
    }
}
