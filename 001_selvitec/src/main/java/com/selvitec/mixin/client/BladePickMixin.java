/*
 * Stops the pick action before it starts, leaving the decision entirely to BlockPickCanceller.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.blade.BlockPickCanceller;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels middle-click block/entity picking whenever {@link BlockPickCanceller} says so for the local player. */
@Mixin(Minecraft.class)
abstract class BladePickMixin {

    @Inject(method = "pickBlockOrEntity()V", at = @At("HEAD"), cancellable = true)
    private void selvitec$noPickWithBlade(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla pick, so neither a block nor an entity is
        // picked; the player is read fresh on every pick.
        if (BlockPickCanceller.cancels(Minecraft.getInstance().player)) ci.cancel();
    }
}
