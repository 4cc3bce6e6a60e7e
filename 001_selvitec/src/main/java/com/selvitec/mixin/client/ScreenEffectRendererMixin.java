/*
 * Strips overlay inputs from the player render state at the start of screen-effect submission
 * while CutsceneDirector reports a cutscene.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.cinematic.CutsceneDirector;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Clears the player-overlay screen effects (in-wall block overlay, water overlay and fire) from
 *  the player render state while a cutscene is active. */
@Mixin(ScreenEffectRenderer.class)
abstract class ScreenEffectRendererMixin {

    /**
     * HEAD without cancelling: vanilla submit still runs, but it reads these fields after they
     * have been cleared.
     */
    @Inject(method = "submit(FLnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/PlayerRenderState;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;Z)V", at = @At("HEAD"))
    private void selvitec$hideOverlays(float partialTicks, SubmitNodeCollector collector,
                                    PlayerRenderState playerState, CameraRenderState cameraRenderState,
                                    boolean isSpectator, CallbackInfo ci) {
        // The cleared values are written into the state object itself and are not restored here.
        if (CutsceneDirector.active()) {
            playerState.blockOverlay = null;
            playerState.waterOverlay = null;
            // isOnFire is a plain flag, so false is its off value, where the two overlays use
            // null.
            playerState.isOnFire = false;
        }
    }
}
