package com.selvitec.arcana.platform.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Carries a dying LivingEntity and the damage source that killed it.
 * <br>
 * This event is cancelable.
 **/
public class LivingDeathEvent extends Event{
    private LivingEntity entity;
    private DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    /**
     * Always reports cancelable. Handlers can read the entity and source but cannot replace them.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }


    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }
}
