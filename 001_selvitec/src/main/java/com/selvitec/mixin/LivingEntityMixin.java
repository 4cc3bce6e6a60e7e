/*
 * Hooks two points of every living entity: before knockback reads its strength, KnockBackHandler
 * may replace that value, and once the game has worked out a mob's experience reward, SoulGain
 * turns it into the reward actually dropped.
 */
package com.selvitec.mixin;

import com.selvitec.blade.combat.KnockBackHandler;
import com.selvitec.blade.event.SoulGain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The blade's one-shot knockback override, and the souls a blade draws from a mob's experience. */
@Mixin(LivingEntity.class)
abstract class LivingEntityMixin {

    /**
     * argsOnly with ordinal 0 picks the first double of knockback(DDD), the strength, so the two
     * direction doubles pass through untouched.
     */
    @ModifyVariable(method = "knockback(DDD)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double selvitec$shapeKnockback(double strength) {
        return KnockBackHandler.onKnockBack((LivingEntity) (Object) this, strength);
    }

    /**
     * At RETURN the game's own reward is already computed, and cancellable is what lets
     * setReturnValue replace it.
     */
    @Inject(method = "getExperienceReward(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/Entity;)I",
            at = @At("RETURN"), cancellable = true)
    private void selvitec$souls(ServerLevel level, Entity killer, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(SoulGain.onMobExperience((LivingEntity) (Object) this, cir.getReturnValueI()));
    }
}
