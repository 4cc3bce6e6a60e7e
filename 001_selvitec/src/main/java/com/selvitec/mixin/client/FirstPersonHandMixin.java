/*
 * Brackets each call of submitArmWithItem. At its start the whole hand is either cancelled or
 * announced to BladeFirstPersonRender with its stack and side. Every item submit inside it is
 * routed through that renderer, and at its return the renderer's per-hand state is closed. Because
 * begin, submit and end wrap one hand at a time, the renderer can draw a held blade its own way
 * and leave other items to the normal draw.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.blade.render.BladeFirstPersonRender;
import com.selvitec.client.rifle.lib.client.ClientHooks;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Each first-person hand: hidden while the rifle's camera asks, and a held blade drawn by the
 * blade's own first-person render in place of the item model.
 */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class FirstPersonHandMixin {

    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void selvitec$beginHand(PlayerRenderState player, FirstPersonHandsAndItemsRenderState state,
            float handsBobXRot, float handsBobYRot, InteractionHand hand, float cooldown, ItemStack item,
            float tickProgress, PoseStack pose, SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // Cancelling at HEAD skips both arm and item, and neither beginHand nor endHand runs for
        // this hand, so the bracket stays balanced.
        if (ClientHooks.handHidden()) {
            ci.cancel();
            return;
        }
        // The flag is true only for the main hand, which lets the renderer tell the two hands
        // apart.
        BladeFirstPersonRender.beginHand(item, hand == InteractionHand.MAIN_HAND);
    }

    /**
     * Every ItemStackRenderState.submit call inside submitArmWithItem lands here instead, so the
     * item is drawn only if submitHeld draws it. The arguments are handed on unchanged.
     */
    @Redirect(method = "submitArmWithItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/item/"
            + "ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"))
    private void selvitec$submitHeld(ItemStackRenderState item, PoseStack pose, SubmitNodeCollector collector,
            int light, int overlay, int outline) {
        BladeFirstPersonRender.submitHeld(item, pose, collector, light, overlay, outline);
    }

    /**
     * RETURN fires on each normal exit of the method and closes what beginHand opened for this
     * hand.
     */
    @Inject(method = "submitArmWithItem", at = @At("RETURN"))
    private void selvitec$endHand(CallbackInfo ci) {
        BladeFirstPersonRender.endHand();
    }
}
