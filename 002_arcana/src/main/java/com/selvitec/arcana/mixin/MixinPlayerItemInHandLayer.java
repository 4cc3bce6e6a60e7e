/*
 * Does for the player item layer what MixinItemInHandLayer does for ItemInHandLayer. The head of
 * submitArmWithItem pushes a third-person context on ItemUseRenderBridge from the avatar render
 * state, arm and stack, and the return pops it, so the context lasts for the length of the call.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.client.ItemUseRenderBridge;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerItemInHandLayer.class)
public class MixinPlayerItemInHandLayer {
	  @Inject(
	      method = "submitArmWithItem",
	      at = @At("HEAD"))
	  private void selvitec$pushItemUseRenderContext(
	      AvatarRenderState state,
	      ItemStackRenderState item,
	      ItemStack itemStack,
	      HumanoidArm arm,
	      PoseStack poseStack,
	      SubmitNodeCollector submitNodeCollector,
	      int lightCoords,
	      CallbackInfo ci) {
	    // Casting through Object lets the avatar state go to the bridge method that takes
	    // ArmedEntityRenderState.
	    ItemUseRenderBridge.pushThirdPersonContext((ArmedEntityRenderState) (Object) state, arm, itemStack);
	  }

	  @Inject(
	      method = "submitArmWithItem",
	      at = @At("RETURN"))
	  private void selvitec$popItemUseRenderContext(
	      AvatarRenderState state,
	      ItemStackRenderState item,
	      ItemStack itemStack,
	      HumanoidArm arm,
	      PoseStack poseStack,
	      SubmitNodeCollector submitNodeCollector,
	      int lightCoords,
	      CallbackInfo ci) {
	    // Runs at every return so each push above is matched by one pop.
	    ItemUseRenderBridge.popContext();
	  }
}
