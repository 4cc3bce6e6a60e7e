/*
 * Keeps the damage source that hits an item entity available to CommonHooks while hurtServer runs.
 * The source is handed over at the start of the method and cleared with null on return, so code
 * called during the damage handling can see it.
 */
package com.selvitec.arcana.platform.mixin;

import com.selvitec.arcana.platform.event.CommonHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class ItemEntityDamageMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void selvitec$holdDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        CommonHooks.holdItemDamage(source);
    }

    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void selvitec$releaseDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        CommonHooks.holdItemDamage(null);
    }
}
