package com.selvitec.mixin.client;

import com.selvitec.client.blade.SneakingMotionCanceller;
import com.selvitec.client.blade.render.BladeHoldState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the avatar's blade to the render state, where the blade layer reads it, and keeps a
 * crouching blade holder upright.
 */
@Mixin(AvatarRenderer.class)
abstract class BladeAvatarRenderMixin {

    /** Set at TAIL on every extraction, so an avatar that put its blade away carries none. */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
            + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void selvitec$bladeHold(Avatar entity, AvatarRenderState state, float partialTicks, CallbackInfo ci) {
        state.setData(BladeHoldState.KEY, BladeHoldState.capture(entity, partialTicks));
    }

    @Inject(method = "submit", at = @At("HEAD"))
    private void selvitec$upright(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo ci) {
        SneakingMotionCanceller.cancel((AvatarRenderer<?>) (Object) this, state, poseStack);
    }
}
