/*
 * A neutral cooldown effect with no behaviour of its own, where shouldShow lets the config decide
 * whether it is displayed.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class FogveilCooldownPotion extends MobEffect implements NoShowEffect {
    protected FogveilCooldownPotion() {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(252, 45, 45));
    }

    @Override
    public boolean shouldShow() {
        return MTConfig.SHOW_MISTMOTHER_KINGSBRAND_COOLDOWN;
    }
}
