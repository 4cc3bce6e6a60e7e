package com.selvitec.mixin;

import com.selvitec.creature.frozen.Freezing;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the freeze meter, lock and thaw on every living entity's tick, and keeps a frozen one from jumping. */
@Mixin(LivingEntity.class)
abstract class FrozenLivingEntityMixin {

    @Inject(method = "tick", at = @At("HEAD"))
    private void selvitec$freezeTick(CallbackInfo ci) {
        Freezing.tick((LivingEntity) (Object) this);
    }

    @Inject(method = "jumpFromGround", at = @At("TAIL"))
    private void selvitec$frozenJump(CallbackInfo ci) {
        Freezing.afterJump((LivingEntity) (Object) this);
    }
}
