/*
 * Lets listeners veto a lightning strike on an entity; EventHooks.onEntityStruckByLightning posts
 * it and returns whether it ended canceled.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

/**
 * Fired when a lightning bolt is about to strike an entity. Cancellable.
 */
public class EntityStruckByLightningEvent extends Event
{
    private Entity entity;
    private LightningBolt lightning;

    public EntityStruckByLightningEvent(Entity entity, LightningBolt lightning) {
        this.entity = entity;
        this.lightning = lightning;
    }

    /**
     * Overrides Event's answer to report this event as cancellable.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    public Entity getEntity() {
        return entity;
    }

    public LightningBolt getLightning() {
        return lightning;
    }
}
