/*
 * Hooks the client's attack and use-item entry points at their head, before any vanilla logic
 * runs. Each handler first posts an interaction-key event. If post reports it handled, the main
 * hand may swing with the held item's animation, and the vanilla method is aborted. Otherwise an
 * empty-click event is posted when the crosshair target is absent or a miss; the vanilla call
 * still proceeds after it. Both handlers read the shadowed player and hitResult fields.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that surfaces two click hooks Arcana mirrors from NeoForge.
 *
 * <ul>
 *     <li>{@link InputEvent.InteractionKeyMappingTriggered} at the head of
 *         {@link Minecraft#startAttack()} and {@link Minecraft#startUseItem()}.
 *         If a listener cancels the event the corresponding call is aborted,
 *         optionally swinging the main hand.</li>
 *     <li>{@link PlayerInteractEvent.LeftClickEmpty} fired when the player
 *         attacks while looking at nothing, and
 *         {@link PlayerInteractEvent.RightClickEmpty} fired when the player
 *         uses while looking at nothing with an empty main hand.</li>
 * </ul>
 */
@Mixin(Minecraft.class)
abstract class MinecraftClickEventsMixin {

    /**
     * These shadowed client fields hold the local player and the crosshair target. Either can be
     * null, so both handlers check them before use.
     */
    @Shadow public LocalPlayer player;
    @Shadow public HitResult hitResult;

    @Inject(
            method = "startAttack()Z",
            at = @At("HEAD"),
            cancellable = true
    )
    private void selvitec$attack(CallbackInfoReturnable<Boolean> cir) {
        // Without a local player nothing can be swung or reported, so vanilla startAttack runs
        // untouched.
        if (this.player == null) {
            return;
        }
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(
                InteractionHand.MAIN_HAND,
                false,
                true,
                true
        );
        // A true result from post counts as cancellation: startAttack is skipped and returns
        // false, so no attack happens.
        if (NeoForge.EVENT_BUS.post(event)) {
            if (event.getSwingHand()) {
                this.player.swing(
                        InteractionHand.MAIN_HAND,
                        this.player.getMainHandItem().getAttackAnimation(),
                        false
                );
            }
            cir.setReturnValue(false);
            return;
        }

        // A null hitResult is treated like a MISS. This event is posted before the vanilla attack
        // runs, and its result is ignored.
        if (this.hitResult == null || this.hitResult.getType() == HitResult.Type.MISS) {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(this.player));
        }
    }

    @Inject(
            method = "startUseItem()V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void selvitec$use(CallbackInfo ci) {
        if (this.player == null) {
            return;
        }
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(
                InteractionHand.MAIN_HAND,
                true,
                false,
                true
        );
        if (NeoForge.EVENT_BUS.post(event)) {
            if (event.getSwingHand()) {
                this.player.swing(
                        InteractionHand.MAIN_HAND,
                        this.player.getMainHandItem().getInteractAnimation(),
                        false
                );
            }
            // Cancelling skips the whole vanilla startUseItem call for this click.
            ci.cancel();
            return;
        }

        // Both conditions must hold: holding any item suppresses RightClickEmpty even when aiming
        // at nothing.
        if ((this.hitResult == null || this.hitResult.getType() == HitResult.Type.MISS)
                && this.player.getMainHandItem().isEmpty()) {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(
                    this.player,
                    InteractionHand.MAIN_HAND
            ));
        }
    }
}
