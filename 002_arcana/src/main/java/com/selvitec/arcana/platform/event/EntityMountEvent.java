/*
 * Records which entity is mounting or dismounting which other; the fields are set once in the
 * constructor and are only read afterwards.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;

public class EntityMountEvent extends Event
{
    private Entity mounting, mounted;
    /**
     * True when the mounting entity is getting off rather than on.
     */
    private boolean dismounting;

    public EntityMountEvent(Entity mounting, Entity mounted, boolean dismounting)
    {
        this.mounting = mounting;
        this.mounted = mounted;
        this.dismounting = dismounting;
    }

    public Entity getEntityMounting() {
        return mounting;
    }

    public Entity getEntityBeingMounted() {
        return mounted;
    }

    public boolean isDismounting() {
        return dismounting;
    }
}
