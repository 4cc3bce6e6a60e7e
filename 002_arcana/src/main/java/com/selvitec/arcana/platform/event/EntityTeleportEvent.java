/*
 * Describes an entity moving from a fixed previous position to a target that listeners may
 * overwrite through setTarget. Subclasses name the cause: EnderEntity and its EnderPearl and
 * ItemConsumption children require a LivingEntity, while TeleportCommand and SpreadPlayersCommand
 * take any entity. Because the bus walks superclasses when posting, a listener on
 * EntityTeleportEvent receives every subclass and one on EnderEntity receives both ender kinds.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class EntityTeleportEvent extends Event
{
    private final Entity entity;
    private final Vec3 prev;
    /**
     * The only non-final field; whoever posted the event must read getTarget afterwards to pick up
     * a listener's change.
     */
    private Vec3 target;

    public EntityTeleportEvent(Entity entity, Vec3 prev, Vec3 target) {
        this.entity = entity;
        this.prev = prev;
        this.target = target;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPrev() {
        return prev;
    }

    public double getPrevX() {
        return prev.x;
    }

    public double getPrevY() {
        return prev.y;
    }

    public double getPrevZ() {
        return prev.z;
    }

    public Vec3 getTarget() {
        return target;
    }

    public void setTarget(Vec3 target) {
        this.target = target;
    }

    public static class EnderEntity extends EntityTeleportEvent
    {
        /**
         * Same object as the base entity, kept typed as LivingEntity so listeners need no cast.
         */
        private final LivingEntity entityLiving;
        public EnderEntity(LivingEntity entityLiving, Vec3 prev, Vec3 target)
        {
            super(entityLiving, prev, target);
            this.entityLiving = entityLiving;
        }

        public LivingEntity getEntityLiving()
        {
            return entityLiving;
        }
    }

    public static class EnderPearl extends EnderEntity
    {
        public EnderPearl(LivingEntity entityLiving, Vec3 prev, Vec3 target)
        {
            super(entityLiving, prev, target);
        }
    }

    public static class ItemConsumption extends EnderEntity
    {
        public ItemConsumption(LivingEntity entityLiving, Vec3 prev, Vec3 target)
        {
            super(entityLiving, prev, target);
        }
    }

    public static class TeleportCommand extends EntityTeleportEvent
    {
        public TeleportCommand(Entity entity, Vec3 prev, Vec3 target)
        {
            super(entity, prev, target);
        }
    }

    public static class SpreadPlayersCommand extends EntityTeleportEvent
    {
        public SpreadPlayersCommand(Entity entity, Vec3 prev, Vec3 target)
        {
            super(entity, prev, target);
        }
    }
}
