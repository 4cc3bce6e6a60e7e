/*
 * Changes how a lectern's book is drawn. When LecternStation draws the book at that position, the
 * vanilla submit is skipped entirely. Otherwise, when StationDisplayLayouts.customLectern is true,
 * a pose is pushed and StationDisplayLayouts.lectern moves it before vanilla draws. The TAIL hook
 * then pops that pose, and cinematic$moved carries the decision from HEAD to TAIL.
 */
package com.selvitec.cinematic.mixin.client;

import com.selvitec.cinematic.client.LecternStation;
import com.selvitec.cinematic.client.StationDisplayLayouts;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.LecternRenderer;
import net.minecraft.client.renderer.blockentity.state.LecternRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The lectern's book: hidden while the reader's scene draws it, and moved to the saved layout
 * otherwise.
 */
@Mixin(LecternRenderer.class)
abstract class LecternRendererMixin {
    /**
     * Set at HEAD and read and cleared at TAIL, so each pushPose is paired with exactly one
     * popPose.
     */
    @Unique private boolean cinematic$moved;

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void cinematic$layout(LecternRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera,
                                  CallbackInfo ci) {
        if (LecternStation.drawsBookAt(state.blockPos)) {
            // A cancelled submit never reaches TAIL, and moved still holds false from the previous
            // call's TAIL.
            ci.cancel();
            return;
        }
        cinematic$moved = StationDisplayLayouts.customLectern();
        if (!cinematic$moved) return;
        // Pushed before the layout transform, so vanilla draws with it and TAIL can undo it.
        pose.pushPose();
        StationDisplayLayouts.lectern(state, pose);
    }

    @Inject(method = "submit", at = @At("TAIL"))
    private void cinematic$restore(LecternRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera,
                                   CallbackInfo ci) {
        if (cinematic$moved) pose.popPose();
        cinematic$moved = false;
    }
}
