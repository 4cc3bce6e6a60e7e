/*
 * At the head of renderScreenEffect, looks up the block that contains the local player's eye
 * position. It posts the event with the player, a new PoseStack, that block's state and its
 * position. The sleeping flag and the partial tick are not used.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.RenderBlockScreenEffectEvent;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link RenderBlockScreenEffectEvent} for the block at the player's eyes before
 * the first-person overlays are drawn; a cancelled event skips them.
 */
@Mixin(ScreenEffectRenderer.class)
abstract class ScreenEffectRendererMixin {

    @Inject(
            method = "renderScreenEffect(ZFLnet/minecraft/client/renderer/SubmitNodeCollector;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void selvitec$blockOverlay(boolean sleeping, float partialTick, SubmitNodeCollector collector, CallbackInfo ci) {
        // The player is null when no world is loaded; then no event is posted and the overlays
        // render as usual.
        var player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // containing floors each coordinate, so eyes at (10.5, 64.62, -3.2) give the block (10,
        // 64, -4).
        BlockPos eyes = BlockPos.containing(player.getEyePosition());
        // The event is posted once per call whatever the block is, air included. Listeners get a
        // new PoseStack rather than one from the game's render.
        if (NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(player, new PoseStack(), player.level().getBlockState(eyes), eyes))) {
            ci.cancel();
        }
    }
}
