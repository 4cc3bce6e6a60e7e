package com.selvitec.cinematic.mixin.client;

import com.selvitec.cinematic.client.Scene;

import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** During a scene the keys do not move the player; the scene walks it to the work instead. */
@Mixin(KeyboardInput.class)
abstract class KeyboardInputMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void cinematic$movementInput(CallbackInfo ci) {
        Scene.movementInput((KeyboardInput) (Object) this);
    }
}
