package com.selvitec.arcana.potion;

import com.selvitec.arcana.networking.BlackFirePacket;
import com.selvitec.arcana.networking.PacketHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Burning in black flame: it hurts like fire once a second, and water does not put it out. Clients
 * tracking the entity are told when it starts and stops, to draw the flames.
 */
public class BlackBurningPotion extends MobEffect implements ExtraPotionInterface {
    /** Damage per second. */
    private static final float DAMAGE = 1.0F;

    protected BlackBurningPotion() {
        super(MobEffectCategory.HARMFUL, ModEffects.getColorNumber(20, 0, 30));
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration % 20 == 0;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        entity.hurtServer(level, entity.damageSources().onFire(), DAMAGE);
        return true;
    }

    @Override
    public void onAdd(LivingEntity livingEntity, MobEffect effect) {
        BlackFlameEyesPotion.notifyIfBurning(livingEntity);
    }

    @Override
    public void onRemove(LivingEntity livingEntity, MobEffect effect) {
        if (!livingEntity.level().isClientSide()) {
            PacketHandler.sendTracking(livingEntity, new BlackFirePacket(livingEntity.getId(), false));
        }
    }
}
