/*
 * Renders the fog projector block item through the shared block-entity path. It uses a
 * FogProjectorTileEntity built with the constructor flag true and reads no extra data from the
 * stack.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.tile.FogProjectorTileEntity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class FogProjectorItemStackRenderer extends BlockEntityItemStackRenderer<FogProjectorTileEntity> {
  public FogProjectorItemStackRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
    super(blockEntityRenderDispatcher, entityModelSet);
  }

  @Override
  protected boolean shouldRender(ItemStack stack) {
    // Unlike the instanceof checks in the circle renderers, this matches only the exact registered
    // fog projector block.
    return Block.byItem(stack.getItem()) == ModBlocks.fogProjector.get();
  }

  @Override
  protected FogProjectorTileEntity createBlockEntity() {
    return new FogProjectorTileEntity(true);
  }
}
