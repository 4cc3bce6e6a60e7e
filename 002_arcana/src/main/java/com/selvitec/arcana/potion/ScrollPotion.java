/*
 * A neutral effect with a colour chosen by the caller. It implements NoShowEffect, and shouldShow
 * returns true.
 */
package com.selvitec.arcana.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ScrollPotion extends MobEffect implements NoShowEffect
{

    protected ScrollPotion(int liquidColorIn)
    {
        super(MobEffectCategory.NEUTRAL, liquidColorIn);
    }

    @Override
    public boolean shouldShow()
    {
        return true;
    }
    
    

    
    
}
