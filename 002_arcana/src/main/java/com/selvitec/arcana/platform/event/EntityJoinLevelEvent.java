package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** An entity was added to a level, freshly spawned or loaded from disk. */
public class EntityJoinLevelEvent extends Event {
    private final Entity entity;

    /** Only the entity is kept: the listeners find its level through it. */
    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
