/*
 * The marker effect for reverted entities. Removing it tells every client tracking the entity that
 * the entity is no longer reverted, and adding it does nothing.
 */
package com.selvitec.arcana.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class RevertedPotion extends MobEffect implements ExtraPotionInterface
{
    
    protected RevertedPotion()
    {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(242, 7, 23));
    }

    @Override
    public void onRemove(LivingEntity livingEntity, MobEffect effect)
    {
        ReversionEyesPotion.notifyNotReverted(livingEntity);
        
    }

    @Override
    public void onAdd(LivingEntity livingEntity, MobEffect effect)
    {
        
    }
    
    
}
