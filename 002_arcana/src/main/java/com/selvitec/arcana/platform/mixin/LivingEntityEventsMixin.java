package com.selvitec.arcana.platform.mixin;

import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.platform.event.LivingEntityUseItemEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
abstract class LivingEntityEventsMixin {

    @Inject(method = "hurtServer(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            at = @At("HEAD"), cancellable = true)
    private void selvitec$incomingDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir,
            @Local(argsOnly = true) LocalFloatRef damage) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Damage the game refuses anyway (invulnerable or already dying) is not offered.
        if (self.isInvulnerableTo(level, source) || self.isDeadOrDying()) {
            return;
        }
        // A cancelled event deals nothing; otherwise the rest of hurtServer deals the damage as
        // the listeners left it.
        DamageContainer container = new DamageContainer(source, amount);
        if (CommonHooks.onEntityIncomingDamage(self, container)) {
            cir.setReturnValue(false);
        } else {
            damage.set(container.getNewDamage());
        }
    }

    @Inject(method = "completeUsingItem()V", at = @At("HEAD"))
    private void selvitec$useItemFinish(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Only a use that ran its full time gets here; listeners see the stack as it was used.
        if (!self.getUseItem().isEmpty()) {
            NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(self, self.getUseItem().copy()));
        }
    }
}
