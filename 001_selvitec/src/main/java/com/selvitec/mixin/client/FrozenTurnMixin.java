/*
 * Drops rotation input for any living entity that Freezing reports as frozen.
 */
package com.selvitec.mixin.client;

import com.selvitec.creature.frozen.Freezing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Client-side half of freeze-lock: cancel the turn (yaw/pitch) for looking while frozen. */
@Mixin(Entity.class)
abstract class FrozenTurnMixin {

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void selvitec$frozenTurn(double yRotDelta, double xRotDelta, CallbackInfo ci) {
        // Cancelling at HEAD discards both deltas, so yaw and pitch stay where they were;
        // non-living entities fail the pattern match and turn normally.
        if ((Object) this instanceof LivingEntity e && Freezing.isFrozen(e)) ci.cancel();
    }
}
