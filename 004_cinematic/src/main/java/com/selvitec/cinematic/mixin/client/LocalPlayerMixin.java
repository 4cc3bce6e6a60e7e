/*
 * Hooks the local player: Scene.steer runs before each aiStep, and one swing is dropped whenever
 * ClientBridge.swallowSwing is set.
 */
package com.selvitec.cinematic.mixin.client;

import com.selvitec.cinematic.ClientBridge;
import com.selvitec.cinematic.client.Scene;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The scene turns the player toward the work, and the use that started it does not swing the arm. */
@Mixin(LocalPlayer.class)
abstract class LocalPlayerMixin {
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void cinematic$steer(CallbackInfo ci) {
        Scene.steer((LocalPlayer) (Object) this);
    }

    @Inject(method = "swing(Lnet/minecraft/world/InteractionHand;)V", at = @At("HEAD"), cancellable = true)
    private void cinematic$swallowSwing(InteractionHand hand, CallbackInfo ci) {
        // The flag is cleared as it is used, so only the first swing after it was set is
        // cancelled.
        if (!ClientBridge.swallowSwing) return;
        ClientBridge.swallowSwing = false;
        ci.cancel();
    }
}
