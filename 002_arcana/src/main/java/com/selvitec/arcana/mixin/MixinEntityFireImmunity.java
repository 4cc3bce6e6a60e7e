/*
 * Makes fireImmune() return false for any living entity that ReversionEyesPotion reports as
 * reverted, so such entities are treated as not fire immune; every other entity keeps the vanilla
 * result.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.potion.ReversionEyesPotion;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class MixinEntityFireImmunity {

    @Inject(method = "fireImmune()Z", at = @At("HEAD"), cancellable = true)
    private void arcanaReverseFireImmunity(CallbackInfoReturnable<Boolean> cir) {
        Entity entity = (Entity) (Object) this;

        if (entity instanceof LivingEntity living && ReversionEyesPotion.isEntityReverted(living)) {
            cir.setReturnValue(false);
        }
    }
}
