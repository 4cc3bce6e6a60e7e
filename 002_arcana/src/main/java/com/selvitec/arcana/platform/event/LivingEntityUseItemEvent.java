package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A living entity using an item over time (eating, drinking, drawing a bow). */
public abstract class LivingEntityUseItemEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack item;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item) {
        this.entity = entity;
        this.item = item;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public ItemStack getItem() {
        return item;
    }

    /** The entity let go before the use finished. */
    public static class Stop extends LivingEntityUseItemEvent {
        public Stop(LivingEntity entity, ItemStack item) {
            super(entity, item);
        }
    }

    /** The use ran its full time; {@link #getItem()} is the stack as it was used. */
    public static class Finish extends LivingEntityUseItemEvent {
        public Finish(LivingEntity entity, ItemStack item) {
            super(entity, item);
        }
    }
}
