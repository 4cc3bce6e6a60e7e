/*
 * A neutral effect that reports through shouldShow that it is hidden; it has no behaviour of its
 * own.
 */
package com.selvitec.arcana.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class CooldownPotion extends MobEffect implements NoShowEffect {

    protected CooldownPotion() {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(252, 45, 45));
    }

	@Override
	public boolean shouldShow() {
		return false;
	}

}
