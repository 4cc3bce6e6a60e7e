/*
 * Punishes movement while the wounded buff lasts. Every tenth server tick, the entity's position
 * is compared with the one stored in its living arcana attachment, and the stored position is then
 * replaced. If the entity has moved far enough, it takes USURPERS_EDGE_WOUND_DAMAGE_HITS generic
 * hits of USURPERS_EDGE_WOUND_DAMAGE, each credited to itself.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class WoundedPotion extends MobEffect
{
    protected WoundedPotion()
    {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(252, 45, 45));
    }

    public static void woundedLivingTick(LivingEntity player)
    {
        if(!player.level().isClientSide() &&
        ServerHandler.tickCounter % 10 == 0 &&
        EffectUtil.hasBuff(player, ModEffects.WOUNDED.getDelegate()))
        {
           ILivingArcana arcana = Utils.getLivingArcana(player);
           if(arcana != null)
           {
                Vec3 lastPos = arcana.getLastWoundedPos();
                arcana.setLastWoundedPos(player.position());
                // When no position is stored yet, the check only records one, so damage needs two
                // checks at least ten ticks apart.
                if(lastPos != null)
                {
                    // bloodloss is the squared distance, so the threshold of 3 means about 1.73
                    // blocks. For example, moving 2 blocks gives 4 and triggers every hit.
                    double bloodloss = player.position().distanceToSqr(lastPos);
                    for(int i = 0; i < MTConfig.USURPERS_EDGE_WOUND_DAMAGE_HITS; i++)
                    {
                        if(bloodloss > 3)
                        {
                            EffectUtil.genericAttack(player, (float) MTConfig.USURPERS_EDGE_WOUND_DAMAGE, player.damageSources().generic(), player);
                        }
                        
                    }
                }
                
           }
           
        }
    }

    
}
