package com.selvitec.creature.frozen;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** The shared frozen effect. See {@link Freezing} for the lock/decay behaviour. */
public class FrozenEffect extends MobEffect {
    public FrozenEffect() {
        // Harmful category; the integer is the effect's RGB display colour.
        super(MobEffectCategory.HARMFUL, 0xD8E7FF);
    }
}
