package com.selvitec.creature.cliffwyrm;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A dagger cut from a wyrm's fang: its stabs carry the wyrm's poison.
 */
public class FangDaggerItem extends Item {
    /** Poison length per stab, in ticks. */
    static final int POISON_TICKS = 60;

    public FangDaggerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        super.postHurtEnemy(stack, target, attacker);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS), attacker);
    }
}
