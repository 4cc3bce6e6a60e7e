package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;

/** Fired around each tick of an entity. */
public abstract class EntityTickEvent extends Event {
    private final Entity entity;

    protected EntityTickEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Before the entity ticks. Cancelable: a veto skips this tick. */
    public static class Pre extends EntityTickEvent {
        public Pre(Entity entity) {
            super(entity);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
