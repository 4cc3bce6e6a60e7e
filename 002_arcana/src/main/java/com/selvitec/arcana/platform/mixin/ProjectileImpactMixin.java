package com.selvitec.arcana.platform.mixin;

import com.selvitec.arcana.platform.event.EventHooks;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
abstract class ProjectileImpactMixin {

    @Inject(method = "onHit(Lnet/minecraft/world/phys/HitResult;)V", at = @At("HEAD"), cancellable = true)
    private void selvitec$impact(HitResult hit, CallbackInfo ci) {
        // A vetoed hit deals nothing: the projectile neither hurts what it met nor sticks in it.
        if (EventHooks.onProjectileImpact((Projectile) (Object) this, hit)) {
            ci.cancel();
        }
    }
}
