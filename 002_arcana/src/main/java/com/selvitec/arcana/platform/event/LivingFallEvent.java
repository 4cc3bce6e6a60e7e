package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.LivingEntity;

/** A living entity lands after a fall. Cancelable: a veto takes no fall damage. */
public class LivingFallEvent extends Event {
    private final LivingEntity entity;

    public LivingFallEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
