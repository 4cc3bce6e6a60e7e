package com.selvitec.cinematic.mixin.client;

import com.selvitec.cinematic.client.CinematicClient;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** During a scene the station's own menu screen and the inventory stay closed; the scene shows them. */
@Mixin(Gui.class)
abstract class GuiMixin {
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void cinematic$screenOpening(Screen next, CallbackInfo ci) {
        if (CinematicClient.screenOpening(next)) ci.cancel();
    }
}
