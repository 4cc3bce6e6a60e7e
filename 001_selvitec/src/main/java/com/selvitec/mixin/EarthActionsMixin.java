/*
 * Hooks three LivingEntity methods and forwards each call, with the entity itself, to the
 * Stoneshaper handlers. The hooks change no vanilla outcome themselves, so any effect comes from
 * the handlers, which receive every kind of living entity.
 */
package com.selvitec.mixin;

import com.selvitec.creature.stoneshaper.GauntletAbilities;
import com.selvitec.creature.stoneshaper.PlayerEarthActions;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The Stoneshaper gear's hooks: a crouch-jump pillar, the sandals' landing, the gauntlet's swing. */
@Mixin(LivingEntity.class)
abstract class EarthActionsMixin {

    /**
     * At TAIL, so onJump runs after vanilla has applied the jump.
     */
    @Inject(method = "jumpFromGround", at = @At("TAIL"))
    private void selvitec$pillarJump(CallbackInfo ci) {
        PlayerEarthActions.onJump((LivingEntity) (Object) this);
    }

    /**
     * At HEAD, with the raw fall distance, before vanilla computes or applies fall damage. The
     * return value is left alone.
     */
    @Inject(method = "causeFallDamage", at = @At("HEAD"))
    private void selvitec$sandalsLanding(double fallDistance, float multiplier, DamageSource source,
                                         CallbackInfoReturnable<Boolean> cir) {
        PlayerEarthActions.onFall((LivingEntity) (Object) this, fallDistance);
    }

    /**
     * Runs for either hand, before vanilla's own swing handling.
     */
    @Inject(method = "swing(Lnet/minecraft/world/InteractionHand;)V", at = @At("HEAD"))
    private void selvitec$gauntletSwing(InteractionHand hand, CallbackInfo ci) {
        GauntletAbilities.onSwing((LivingEntity) (Object) this, hand);
    }
}
