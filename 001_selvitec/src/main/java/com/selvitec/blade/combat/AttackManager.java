package com.selvitec.blade.combat;

import com.selvitec.blade.effect.SpecialEffects;
import com.selvitec.blade.state.BladeState;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Deals blade damage: the hit itself, and the blade's special effects on a living target.
 */
public final class AttackManager {
    private AttackManager() {}

    /**
     * Hurts {@code target} with {@code source}.
     *
     * @param forceHit  clears the target's hurt cooldown first, so rapid combo hits all land
     * @param critical  scales the damage by 1.5, as a vanilla critical hit does
     * @return whether the target took the damage
     */
    public static boolean doAttackWith(DamageSource source, float damage, Entity target, boolean forceHit, boolean critical) {
        if (target == null || !target.isAlive() || !(target.level() instanceof ServerLevel level)) return false;
        if (forceHit && target instanceof net.minecraft.world.entity.LivingEntity living) living.invulnerableTime = 0;
        float amount = critical ? damage * 1.5F : damage;
        boolean hurt = target.hurtServer(level, source, amount);
        if (hurt && target instanceof LivingEntity living && source.getEntity() instanceof LivingEntity attacker) {
            ItemStack stack = attacker.getMainHandItem();
            if (BladeState.has(stack)) {
                SpecialEffects.onHit(living, attacker, BladeState.of(stack).getEffects());
            }
        }
        return hurt;
    }
}
