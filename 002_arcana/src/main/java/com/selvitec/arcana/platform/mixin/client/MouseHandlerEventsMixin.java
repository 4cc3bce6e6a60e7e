/*
 * Both injections target onButton, which receives the window handle, the button info and the
 * action. Only the button number and the raw action value reach the events. The HEAD injection may
 * stop the method, and the TAIL one posts afterwards.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.platform.event.NeoForge;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link InputEvent.MouseButton.Pre} before the game handles a mouse button
 * (a cancelled event swallows the press) and {@link InputEvent.MouseButton.Post} after it.
 */
@Mixin(MouseHandler.class)
abstract class MouseHandlerEventsMixin {

    /**
     * The parameters mirror onButton's descriptor; the window handle is unused.
     */
    @Inject(
            method = "onButton(JLnet/minecraft/client/input/MouseButtonInfo;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void selvitec$buttonPre(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        // info.button() gives the button number, and action is passed through as the raw value the
        // game received.
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(info.button(), action))) {
            // Cancelling at HEAD returns before the game reacts to the button, so neither the
            // screen nor the world sees the press.
            ci.cancel();
        }
    }

    /**
     * TAIL is the method's final return, so a call that leaves onButton through an earlier return
     * posts no Post event.
     */
    @Inject(
            method = "onButton(JLnet/minecraft/client/input/MouseButtonInfo;I)V",
            at = @At("TAIL")
    )
    private void selvitec$buttonPost(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(info.button(), action));
    }
}
