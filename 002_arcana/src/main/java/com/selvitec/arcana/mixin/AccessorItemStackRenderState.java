/*
 * Exposes ItemStackRenderState's private display context, active layer count and layer array
 * through Mixin-generated getters, used by casting a render state to this interface.
 */
package com.selvitec.arcana.mixin;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.class)
public interface AccessorItemStackRenderState {
  @Accessor("displayContext")
  ItemDisplayContext arcana$getDisplayContext();

  @Accessor("activeLayerCount")
  int arcana$getActiveLayerCount();

  @Accessor("layers")
  ItemStackRenderState.LayerRenderState[] arcana$getLayers();
}
