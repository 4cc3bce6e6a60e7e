/*
 * Rescales the damage argument at the start of actuallyHurt for every living entity. Brittle is
 * applied first and Sunblock then reduces that result, so the order of the two calls decides how
 * they combine.
 */
package com.selvitec.mixin;

import com.selvitec.creature.duskprowler.MoonEffects;
import com.selvitec.creature.sunchieftain.SunblockEffect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Scales the damage a living entity takes by its Brittle and Sunblock effects. */
@Mixin(LivingEntity.class)
abstract class CreatureDamageMixin {

    @ModifyVariable(method = "actuallyHurt", at = @At("HEAD"), argsOnly = true)
    private float selvitec$creatureEffects(float damage, ServerLevel level, DamageSource source) {
        LivingEntity self = (LivingEntity) (Object) this;
        return SunblockEffect.reducedDamage(self, source, MoonEffects.brittleDamage(self, source, damage));
    }
}
