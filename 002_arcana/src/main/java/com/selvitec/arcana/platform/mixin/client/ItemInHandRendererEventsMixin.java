/*
 * Hooks the head of renderArmWithItem, which draws one hand per call, so a first-person frame can
 * post the event once for each hand. The event gets the hand, pose stack, collector, light and the
 * three animation values. The player, the pitch and the stack are not passed on.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.RenderHandEvent;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link RenderHandEvent} before each first-person hand is drawn; a cancelled
 * event skips that hand.
 */
@Mixin(targets = "net.minecraft.client.renderer.ItemInHandRenderer")
abstract class ItemInHandRendererEventsMixin {

    /**
     * The injector's parameters must match the target's descriptor in order, followed by the
     * CallbackInfo, even those that go unused here.
     */
    @Inject(
            method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void selvitec$hand(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
                               float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack,
                               SubmitNodeCollector collector, int packedLight, CallbackInfo ci) {
        // The event takes partialTick, swingProgress and equipProgress in a different order from
        // the target's parameters, so keep this order if the event changes.
        if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, collector, packedLight, partialTick, swingProgress, equipProgress))) {
            // Cancelling at HEAD returns before anything for this hand is submitted. The other
            // hand has its own call and still renders unless its own event is cancelled.
            ci.cancel();
        }
    }
}
