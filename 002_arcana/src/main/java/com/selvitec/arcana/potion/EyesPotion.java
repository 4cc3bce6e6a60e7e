/*
 * Neutral-category base for the eye effects; subclasses supply only the colour.
 */
package com.selvitec.arcana.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class EyesPotion extends MobEffect {

	protected EyesPotion(int liquidColorIn) {
		super(MobEffectCategory.NEUTRAL, liquidColorIn);
	}

}
