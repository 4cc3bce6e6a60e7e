/*
 * Pushes a third-person model context on ItemUseRenderBridge for the length of updateForLiving
 * when the item is resolved for either third-person hand, and pops it at return. Other display
 * contexts pass through untouched. MixinItemRenderer hooks the same method for the first-person
 * hands, and the two conditions never overlap, so each call pushes at most once.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.client.ItemUseRenderBridge;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemModelResolver.class)
public class MixinItemModelResolver {
  @Inject(
      method = "updateForLiving",
      at = @At("HEAD"))
  private void selvitec$pushThirdPersonModelContext(
      ItemStackRenderState output,
      ItemStack item,
      ItemDisplayContext displayContext,
      LivingEntity entity,
      CallbackInfo ci) {
    if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND ||
        displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
      ItemUseRenderBridge.pushThirdPersonModelContext(entity, item, displayContext);
    }
  }

  @Inject(
      method = "updateForLiving",
      at = @At("RETURN"))
  private void selvitec$popThirdPersonModelContext(
      ItemStackRenderState output,
      ItemStack item,
      ItemDisplayContext displayContext,
      LivingEntity entity,
      CallbackInfo ci) {
    // Same test as the push, so a pop happens only when a push did and the bridge stays balanced.
    if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND ||
        displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
      ItemUseRenderBridge.popContext();
    }
  }
}
