/*
 * Mirrors FOGVEIL_INVISIBILITY onto vanilla invisibility and tells watching clients about it.
 * Adding the effect sends a true FogveilInvisiblePacket and grants vanilla invisibility with a
 * near-endless duration. Removing it sends false and strips the vanilla effect. While it lasts,
 * presenceConcealmentLivingTick makes nearby entities forget the holder, and
 * presenceConcealmentNoSound flags game events tied to a hidden entity.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.networking.FogveilInvisiblePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.VanillaGameEvent;
import com.selvitec.arcana.util.EffectUtil;

import java.util.ArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FogveilInvisPotion extends CooldownPotion implements ExtraPotionInterface
{
    protected FogveilInvisPotion() {    }

    @Override
    public void onRemove(LivingEntity livingEntity, MobEffect mobEffect)
    {
        FogveilInvisPotion.notifyNotInvisible(livingEntity);
        EffectUtil.debuff(livingEntity, MobEffects.INVISIBILITY);
    }

    @Override
    public void onAdd(LivingEntity livingEntity, MobEffect mobEffect)
    {
        FogveilInvisPotion.notifyIfInvisible(livingEntity);
        EffectUtil.buff(livingEntity, MobEffects.INVISIBILITY, false, 2000000000, false);
    }

    /**
     * Sends only if the entity currently has FOGVEIL_INVISIBILITY, so callers can invoke it after
     * a buff attempt whether or not that attempt applied.
     */
    public static void notifyIfInvisible(LivingEntity e)
    {
        ArrayList<LivingEntity> lst = new ArrayList<>();
        lst.add(e);
        if (EffectUtil.hasBuff(e, ModEffects.FOGVEIL_INVISIBILITY.getDelegate()))
        {
            FogveilInvisPotion.notifyTracking(lst, true, e.level());
        }
    }

    public static void notifyNotInvisible(LivingEntity e)
    {
        ArrayList<LivingEntity> lst = new ArrayList<>();
        lst.add(e);
        FogveilInvisPotion.notifyTracking(lst, false, e.level());
    }
    /**
     * Packets go out only from a ServerLevel, one per entity, each carrying the entity's network
     * id and the visibility flag to clients tracking it.
     */
    public static void notifyTracking(ArrayList<LivingEntity> entities, boolean r, Level world)
    {
        if (world instanceof ServerLevel)
        {
            for(LivingEntity e: entities)
            {
                PacketHandler.sendTracking(e, new FogveilInvisiblePacket(e.getId(), r));
            }
        }
    }

    public static void presenceConcealmentLivingTick(LivingEntity e)
    {
        if(EffectUtil.hasBuff(e, ModEffects.FOGVEIL_INVISIBILITY.getDelegate()))
        {
            FogveilInvisCooldownPotion.nudge(e);
        }
    }

    /**
     * True when either the event's cause or its context source entity is a living entity under
     * FOGVEIL_INVISIBILITY; non-living or null entities count as not hidden.
     */
    public static boolean presenceConcealmentNoSound(VanillaGameEvent event) {
        Entity e = event.getCause();
        Entity src = event.getContext().sourceEntity();
        boolean causeHidden = e instanceof LivingEntity && EffectUtil.hasBuff((LivingEntity)e, ModEffects.FOGVEIL_INVISIBILITY.getDelegate());
        boolean sourceHidden = src instanceof LivingEntity && EffectUtil.hasBuff((LivingEntity)src, ModEffects.FOGVEIL_INVISIBILITY.getDelegate());

        return causeHidden || sourceHidden;
    }
}
