package com.selvitec.mixin.client;

import com.selvitec.client.creature.frozen.FrozenRendering;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stamps a frozen entity's held pose and ice flag into its render state once the renderer has filled it. */
@Mixin(LivingEntityRenderer.class)
abstract class FrozenRenderStateMixin {

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void selvitec$captureFrozen(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
        FrozenRendering.capture(entity, state);
    }
}
