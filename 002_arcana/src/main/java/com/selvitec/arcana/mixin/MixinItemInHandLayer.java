/*
 * Brackets each arm item submission in this layer with a context on ItemUseRenderBridge. The head
 * injection pushes the render state, arm and stack, and the return injection pops it, so the
 * context is present for the length of submitArmWithItem.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.client.ItemUseRenderBridge;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public class MixinItemInHandLayer {
  @Inject(
      method = "submitArmWithItem",
      at = @At("HEAD"))
  private void selvitec$pushItemUseRenderContext(
      ArmedEntityRenderState state,
      ItemStackRenderState item,
      ItemStack itemStack,
      HumanoidArm arm,
      PoseStack poseStack,
      SubmitNodeCollector submitNodeCollector,
      int lightCoords,
      CallbackInfo ci) {
    ItemUseRenderBridge.pushThirdPersonContext(state, arm, itemStack);
  }

  @Inject(
      method = "submitArmWithItem",
      at = @At("RETURN"))
  private void selvitec$popItemUseRenderContext(
      ArmedEntityRenderState state,
      ItemStackRenderState item,
      ItemStack itemStack,
      HumanoidArm arm,
      PoseStack poseStack,
      SubmitNodeCollector submitNodeCollector,
      int lightCoords,
      CallbackInfo ci) {
    // RETURN injects before every return in the method, so the pop matches the head push on each
    // normal exit; moving either side breaks the pairing and leaves stale or missing context.
    ItemUseRenderBridge.popContext();
  }
}
