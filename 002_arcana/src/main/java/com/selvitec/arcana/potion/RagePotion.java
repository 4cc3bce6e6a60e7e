package com.selvitec.arcana.potion;

import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.RagePacket;
import com.selvitec.arcana.util.EffectUtil;

import java.util.ArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Rage state reaches clients only through these packets, sent when the effect is added and when it
 * is removed.
 */
public class RagePotion extends MobEffect implements ExtraPotionInterface {
    protected RagePotion() {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(252, 45, 45));
    }

    /** Sends tracking players a Rage packet saying that the entity has Rage, if it does. */
    public static void notifyIfRage(LivingEntity e) {
        ArrayList<LivingEntity> lst = new ArrayList<>();
        lst.add(e);
        // The check means a packet saying true is sent only while the entity actually has Rage.
        if (EffectUtil.hasBuff(e, ModEffects.RAGE.getDelegate())) notifyTracking(lst, true, e.level());
    }


    /** Sends tracking players a Rage packet saying that the entity does not have Rage. */
    public static void notifyNotRage(LivingEntity e) {
        ArrayList<LivingEntity> lst = new ArrayList<>();
        lst.add(e);
        notifyTracking(lst, false, e.level());
    }


    /** Sends the specified boolean for each of the specified entities to the players tracking it. */
    public static void notifyTracking(ArrayList<LivingEntity> entities, boolean r, Level world) {
        // Packets go out only from the server level. On a client level, every notify call does
        // nothing.
        if (world instanceof ServerLevel) {
            for (LivingEntity e : entities) PacketHandler.sendTracking(e, new RagePacket(e.getId(), r));
        }
    }

    @Override
    public void onRemove(LivingEntity livingEntity, MobEffect effect) {
        // On removal this always reports false, with no check of the entity's current effects.
        notifyNotRage(livingEntity);
    }

    @Override
    public void onAdd(LivingEntity livingEntity, MobEffect effect) {
        notifyIfRage(livingEntity);
    }
}
