/*
 * Exposes the private quads, tint layers, foil type and special renderer of ItemStackRenderState's
 * nested LayerRenderState, and invokes its applyTransform and submit methods. Any entry of the
 * layer array read through AccessorItemStackRenderState can be cast to this interface.
 */
package com.selvitec.arcana.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.geometry.ItemQuads;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.client.renderer.item.ItemStackRenderState$LayerRenderState")
public interface AccessorItemStackRenderStateLayer {
  @Accessor("quads")
  ItemQuads arcana$getQuads();

  @Accessor("tintLayers")
  IntList arcana$getTintLayers();

  @Accessor("foilType")
  ItemStackRenderState.FoilType arcana$getFoilType();

  /**
   * Declared with an Object type argument so a caller can pass any argument without knowing the
   * layer's actual renderer type.
   */
  @Accessor("specialRenderer")
  SpecialModelRenderer<Object> arcana$getSpecialRenderer();

  @Invoker("applyTransform")
  void arcana$applyTransform(PoseStack.Pose pose);

  @Invoker("submit")
  void arcana$submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
      int outlineColor);
}
