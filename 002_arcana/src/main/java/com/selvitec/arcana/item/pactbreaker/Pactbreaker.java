/*
 * Uses two numbers kept in the stack's data component, a modulus and a designation, to apply the
 * probability-alter effect. Sneak-use steps the designation. Plain use costs the user 2 generic
 * damage, builds the effect from the current designation and modulus, applies it for the
 * configured time and uses up one durability. The static hurt handler applies the same effect to
 * any target hit by an entity holding this item in its main hand. In both paths the effect is not
 * reapplied while the target already has it.
 */
package com.selvitec.arcana.item.pactbreaker;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.pactbreaker.PactbreakerArcana;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.potion.ProbabilityAlterPotion;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Pactbreaker extends Item implements ConfigDurability {
    public static String MODULUS_TAG = "selvitec_RB_MODULUS";
    public static String DESIGNATION_TAG = "selvitec_RB_DESIGNATION";

    public Pactbreaker() {
        // Each new stack starts with a default component and stacks to one. Its durability comes
        // from the config.
        super(ItemBase.withRegisteredId(new Item.Properties())
                .component(DataComponents.PACTBREAKER_COMPONENT.get(),new PactbreakerArcana())
                .stacksTo(1)
                .durability(MTConfig.PACTBREAKER_DURABILITY));
    }
    @Override
    public int getMaxDamage(ItemStack stack) {
        return MTConfig.PACTBREAKER_DURABILITY;
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack=player.getItemInHand(hand);
        if(!world.isClientSide()) {
            if (player.isDiscrete()) {
                // Steps the designation, and setDesignation wraps it. With modulus 3 the values
                // cycle 0, 1, 2, 0.
                setDesignation(stack, getDesignation(stack) + 1);
            } else {

                // While the effect is active, plain use does nothing but still reports SUCCESS.
                if (!EffectUtil.hasBuff(player, ModEffects.PROBABILITY_ALTER.getDelegate())) {
                    player.hurt(player.damageSources().generic(),2f);
                    int mod=getModulus(stack);
                    int des=getDesignation(stack);
                    // The random setup is created before the effect is applied, using the
                    // designation and modulus as they are at this moment.
                    ProbabilityAlterPotion.createProbabilityAlter(player,des,mod);
                    EffectUtil.buff(player, ModEffects.PROBABILITY_ALTER.getDelegate(), false, MTConfig.PACTBREAKER_DURATION);
                    // The slot is picked from the hand that was used, so breakage is reported for
                    // the correct hand.
                    stack.hurtAndBreak(1,player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                }
            }
        }

        return InteractionResult.SUCCESS;
    }
    /**
     * Only the attacker's main hand is checked. A null source entity fails the instanceof test,
     * and then nothing happens.
     */
    public static void pactbreakerLivingHurt(LivingIncomingDamageEvent event){
        Entity e=event.getSource().getEntity();
        if(e instanceof LivingEntity&&((LivingEntity)e).getMainHandItem().getItem() instanceof  Pactbreaker){
            LivingEntity target=event.getEntity();
            ItemStack stack=((LivingEntity)e).getMainHandItem();
            if(!target.level().isClientSide()) {
                if (!EffectUtil.hasBuff(target, ModEffects.PROBABILITY_ALTER.getDelegate())) {
                    int mod = getModulus(stack);
                    int des = getDesignation(stack);
                    ProbabilityAlterPotion.createProbabilityAlter(target, des, mod);
                    EffectUtil.buff(target, ModEffects.PROBABILITY_ALTER.getDelegate(), false, MTConfig.PACTBREAKER_DURATION);
                }
            }
        }
    }
    public static void setModulus(ItemStack stack,int m){
        PactbreakerArcana arcana=Utils.getPactbreakerArcana(stack);
        // Values below 2 are raised to 2. For example, 0 and 1 both store 2.
        arcana.setModulus(Math.max(2,m));
        Utils.setPactbreakerArcana(stack,arcana);

    }
    public static void setDesignation(ItemStack stack,int d){
        PactbreakerArcana arcana=Utils.getPactbreakerArcana(stack);
        // floorMod keeps the designation in the range from 0 to modulus minus 1, even for negative
        // input. For example, -1 with modulus 4 stores 3. It uses the modulus already stored, so
        // set the modulus first.
        arcana.setDesignation(Math.floorMod(d,getModulus(stack)));
        Utils.setPactbreakerArcana(stack,arcana);
    }
    public static int getModulus(ItemStack stack){
        return Utils.getPactbreakerArcana(stack).getModulus();
    }
    public static int getDesignation(ItemStack stack){
        return Utils.getPactbreakerArcana(stack).getDesignation();
    }
}
