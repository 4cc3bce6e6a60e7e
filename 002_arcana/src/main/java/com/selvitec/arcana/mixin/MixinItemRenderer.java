/*
 * Hooks ItemModelResolver.updateForLiving: for either first-person hand it pushes a first-person
 * context on ItemUseRenderBridge at entry and pops it at return, leaving other display contexts
 * alone.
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
public class MixinItemRenderer {
  /**
   * Shared by both injections so push and pop use the identical test and stay paired; third-person
   * hands are left to MixinItemModelResolver.
   */
  private static boolean firstPerson(ItemDisplayContext context) {
    return context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND ||
        context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
  }

  @Inject(
      method = "updateForLiving",
      at = @At("HEAD"))
  private void selvitec$pushItemUseRenderContext(
      ItemStackRenderState output,
      ItemStack item,
      ItemDisplayContext displayContext,
      LivingEntity entity,
      CallbackInfo ci) {
    // Other contexts, such as GUI or ground, neither push nor pop.
    if (firstPerson(displayContext)) {
      ItemUseRenderBridge.pushFirstPersonContext(entity, item, displayContext);
    }
  }

  @Inject(
      method = "updateForLiving",
      at = @At("RETURN"))
  private void selvitec$popItemUseRenderContext(
      ItemStackRenderState output,
      ItemStack item,
      ItemDisplayContext displayContext,
      LivingEntity entity,
      CallbackInfo ci) {
    if (firstPerson(displayContext)) {
      ItemUseRenderBridge.popContext();
    }
  }
}
