/*
 * On a living entity's death, a server-side living attacker of a non-VenomEntity target takes the
 * target's venom plus a health and armor bonus, one, and its own venom, unless a VenomEntity rides
 * the target and takes the target's venom instead. A VenomEntity dying to fire or lava charges
 * nearby batteries by its venom times a base of 8 plus nearby ley value. Every dying entity's
 * venom is then reset to 0. Venom is stored in the entity's living arcana, where a missing arcana
 * reads as 0 and ignores writes.
 */
package com.selvitec.arcana.effects;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.entity.venom.VenomEntity;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.event.LivingDeathEvent;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class Venom {
    
    public static void venomEntityDeath(LivingDeathEvent event){
        

        Entity attacker = event.getSource().getEntity();
        
        if(attacker instanceof LivingEntity && !attacker.level().isClientSide() && !(event.getEntity() instanceof VenomEntity)){
            LivingEntity target = event.getEntity();
            
            int bonus = 0;
            if(attacker instanceof Mob){
                // Mob attackers use their own config factors, and each product is truncated
                // separately, e.g. health 7.5 times 0.5 gives 3.
                bonus = ((int)(target.getHealth()*MTConfig.VENOM_HEALTH_FACTOR_MOB) + (int)(target.getArmorValue()*MTConfig.VENOM_ARMOR_FACTOR_MOB));
            }
            else{
                bonus = ((int)(target.getHealth()*MTConfig.VENOM_HEALTH_FACTOR) + (int)(target.getArmorValue()*MTConfig.VENOM_ARMOR_FACTOR));
            }

            // The attacker's total is set to this sum, not added to it, which is why its current
            // venom is included; e.g. target 4, bonus 3, attacker 10 gives 18.
            int venom_transfer = (getVenomValue(target) + bonus + 1 + getVenomValue((LivingEntity)attacker));

            //a venom entity riding the target takes the target's venom and the attacker gets none
            for(int i = 0; i < target.getPassengers().size();++i){
                Entity passenger = target.getPassengers().get(i);
                if(passenger instanceof VenomEntity){
                    ((VenomEntity)passenger).venom = getVenomValue(target);
                    venom_transfer = 0;
                    // Only the first VenomEntity passenger found receives the target's venom.
                    break;
                }
            }

            setVenomValue((LivingEntity)attacker,(venom_transfer));
            
            setVenomValue(target,0);
        }
        

        //a venom entity burning to death charges nearby batteries, more so near leylines
        if(event.getEntity() instanceof VenomEntity && Utils.damageSourceAny(event.getSource(), DamageTypes.ON_FIRE,DamageTypes.IN_FIRE,DamageTypes.LAVA)){
            int base = 8;
            if(Leylines.leyDimensionValid(EffectUtil.getDimension(event.getEntity().level()))){
                base += Leylines.nearbyLeyValue(event.getEntity().blockPosition());
            }
            // The charge is venom times base; e.g. venom 5 and ley value 4 give 5 times 12, which
            // is 60.
            PlayerManaManager.chargeAnyNearbyBatteries(event.getEntity().blockPosition(), event.getEntity().level(), PlayerManaManager.nearbyBatteries(event.getEntity().blockPosition(), event.getEntity().level()), ((VenomEntity)event.getEntity()).venom * base);
        }
        
        LivingEntity target = event.getEntity();
        if(target != null){
            // Runs for every death, including client side, VenomEntity deaths and kills without a
            // living attacker.
            Venom.setVenomValue(target, 0);
        }
    }

    public static int getVenomValue(LivingEntity living){
        ILivingArcana arcana =  Utils.getLivingArcana(living);
        if(arcana == null)return 0;
        return arcana.getVenom();
    }

    public static void setVenomValue(LivingEntity living, int amount){
        ILivingArcana arcana =  Utils.getLivingArcana(living);
        if(arcana != null){
            arcana.setVenom((amount));
        }
        
    }

}
