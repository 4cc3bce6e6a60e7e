/*
 * Lets StationDisplayLayouts draw a campfire's food itself. It receives the render state, pose
 * stack and collector before the vanilla submit runs, and returns true when it has drawn the
 * items.
 */
package com.selvitec.cinematic.mixin.client;

import com.selvitec.cinematic.client.StationDisplayLayouts;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.CampfireRenderer;
import net.minecraft.client.renderer.blockentity.state.CampfireRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A campfire with a saved layout lays its food where the layout puts it. */
@Mixin(CampfireRenderer.class)
abstract class CampfireRendererMixin {
    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void cinematic$layout(CampfireRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera,
                                  CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla submit, so the food is not drawn twice; on
        // false, vanilla draws as usual.
        if (StationDisplayLayouts.campfire(state, pose, collector)) ci.cancel();
    }
}
