/*
 * Two injections wrap submit with the same arguments. The HEAD one posts the pre events and may
 * stop the submit; the RETURN one posts the player post event. Players are recognised only by an
 * AvatarRenderState. submit receives no partial tick, so both injections read it from the client's
 * delta tracker.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.RenderLivingEvent;
import com.selvitec.arcana.platform.event.RenderPlayerEvent;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link RenderPlayerEvent.Pre} (players only) and then
 * {@link RenderLivingEvent.Pre} before a living entity is submitted, skipping it when either is
 * cancelled, and {@link RenderPlayerEvent.Post} after a player was submitted.
 */
@Mixin(LivingEntityRenderer.class)
abstract class LivingEntityRendererEventsMixin {

    /**
     * The parameter list must match submit's descriptor; the camera state is not used.
     */
    @Inject(
            method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void selvitec$pre(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                              CameraRenderState camera, CallbackInfo ci) {
        // The partial tick comes from the client's global delta tracker because submit gets only
        // the extracted state, which carries no partial tick.
        float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // The player event is posted first. If it is cancelled, the method returns right away, so
        // RenderLivingEvent.Pre is never posted for that player. Non-player states skip straight
        // to the living event.
        if (state instanceof AvatarRenderState avatar
                && NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre<>(avatar, partialTick, poseStack, collector))) {
            ci.cancel();
            return;
        }
        // A player whose RenderPlayerEvent.Pre was not cancelled still gets RenderLivingEvent.Pre
        // as well, and cancelling either one skips the submit.
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre(state, poseStack, collector, partialTick))) {
            ci.cancel();
        }
    }

    @Inject(
            method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("RETURN")
    )
    private void selvitec$post(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                               CameraRenderState camera, CallbackInfo ci) {
        // Only players get a post event here; no RenderLivingEvent.Post is posted from this mixin.
        if (state instanceof AvatarRenderState avatar) {
            NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post<>(avatar,
                    Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false), poseStack, collector));
        }
    }
}
