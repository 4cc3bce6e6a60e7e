package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.MovementInputUpdateEvent;
import com.selvitec.arcana.platform.event.NeoForge;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link MovementInputUpdateEvent} right after the local player reads its
 * movement keys, so listeners can change the input before the player moves by it.
 */
@Mixin(LocalPlayer.class)
abstract class LocalPlayerInputMixin {

    @Inject(
            method = "aiStep()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/ClientInput;tick()V", shift = At.Shift.AFTER)
    )
    private void selvitec$inputUpdate(CallbackInfo ci) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(self, self.input));
    }
}
