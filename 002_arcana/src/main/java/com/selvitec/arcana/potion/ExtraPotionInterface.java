/*
 * Hooks an effect implements to react when added to or removed from a living entity.
 */
package com.selvitec.arcana.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

public interface ExtraPotionInterface {
	void onRemove(LivingEntity livingEntity, MobEffect effect);
	void onAdd(LivingEntity livingEntity, MobEffect effect);
}
