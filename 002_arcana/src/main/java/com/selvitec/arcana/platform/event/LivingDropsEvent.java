package com.selvitec.arcana.platform.event;

import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

/**
 * A dead entity is about to drop its loot. The drops are the live list, so removing from it drops
 * less.
 */
public class LivingDropsEvent extends Event {
    private final DamageSource source;
    private final List<ItemStack> drops;

    public LivingDropsEvent(DamageSource source, List<ItemStack> drops) {
        this.source = source;
        this.drops = drops;
    }

    public DamageSource getSource() {
        return source;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }
}
