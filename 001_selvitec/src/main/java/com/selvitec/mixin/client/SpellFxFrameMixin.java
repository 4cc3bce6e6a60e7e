package com.selvitec.mixin.client;

import com.selvitec.client.fx.FxManager;
import com.selvitec.client.rifle.lib.client.ClientHooks;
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

    /** The rifle's shot shake rides on the same view as the spells'. */
    @Inject(method = "bobHurt", at = @At("HEAD"))
    private void selvitec$shake(CallbackInfo ci, @Local(argsOnly = true) PoseStack poseStack) {
        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        FxManager.applyShake(poseStack, partial);
        ClientHooks.applyShake(poseStack, partial);
    }

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void selvitec$passes(DeltaTracker deltaTracker, CallbackInfo ci) {
        FxManager.render(((GameRenderer) (Object) this).mainCamera().position(),
                deltaTracker.getGameTimeDeltaPartialTick(false));
    }
}
