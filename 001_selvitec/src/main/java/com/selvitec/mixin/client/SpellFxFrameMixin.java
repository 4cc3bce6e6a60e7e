package com.selvitec.mixin.client;

import com.selvitec.client.fx.FxManager;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The spell effects' part of each frame: their shake rides on the hurt bob of the view, and their
 * post passes run once the level is drawn, before the GUI.
 */
@Mixin(GameRenderer.class)
abstract class SpellFxFrameMixin {

    @Inject(method = "bobHurt", at = @At("HEAD"))
    private void selvitec$shake(CallbackInfo ci, @Local(argsOnly = true) PoseStack poseStack) {
        FxManager.applyShake(poseStack, Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
    }

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void selvitec$passes(DeltaTracker deltaTracker, CallbackInfo ci) {
        FxManager.render(((GameRenderer) (Object) this).mainCamera().position(),
                deltaTracker.getGameTimeDeltaPartialTick(false));
    }
}
