package com.selvitec.mixin.client;

import com.selvitec.client.fx.FxManager;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the spell effects the view and projection this frame's level is drawn with, before its post
 * chain runs.
 */
@Mixin(LevelRenderer.class)
abstract class SpellFxMatricesMixin {

    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void selvitec$matrices(CallbackInfo ci, @Local(argsOnly = true, ordinal = 0) Matrix4f view,
            @Local(argsOnly = true, ordinal = 1) Matrix4f projection) {
        FxManager.capture(view, projection);
        FxManager.beforePostChain();
    }
}
