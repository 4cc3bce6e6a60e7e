/*
 * Hooks the client frame twice: Scene.frame runs at the start of render, before anything is drawn,
 * and ScenePass.render runs at the end of renderLevel, after the world.
 */
package com.selvitec.cinematic.mixin.client;

import com.selvitec.cinematic.client.Scene;
import com.selvitec.cinematic.client.ScenePass;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Each frame the scene's clock advances first, and its geometry is drawn once the level is. */
@Mixin(GameRenderer.class)
abstract class GameRendererMixin {
    @Inject(method = "render()V", at = @At("HEAD"))
    private void cinematic$frame(CallbackInfo ci) {
        Scene.frame();
    }

    /**
     * At TAIL the level has already been drawn, so the scene's geometry goes in after it.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void cinematic$scenePass(DeltaTracker deltaTracker, CallbackInfo ci) {
        ScenePass.render((GameRenderer) (Object) this);
    }
}
