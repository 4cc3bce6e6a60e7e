package com.selvitec.mixin.client;

import com.selvitec.client.blade.LockOnCamera;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the lock-on camera update at the top of each frame render. */
@Mixin(GameRenderer.class)
abstract class LockOnCameraMixin {

    /**
     * HEAD runs every frame before any of that frame's rendering, so turns applied here show in
     * the same frame.
     */
    @Inject(method = "render()V", at = @At("HEAD"))
    private void selvitec$lockOnTurn(CallbackInfo ci) {
        LockOnCamera.onRenderStart();
    }
}
