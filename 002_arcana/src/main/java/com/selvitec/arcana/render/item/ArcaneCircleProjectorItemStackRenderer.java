/*
 * Renders the arcane circle projector block item by drawing a fresh
 * ArcaneCircleProjectorTileEntity through the shared block-entity item path. It reads nothing from
 * the stack, so every matching item looks the same.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.block.ArcaneCircleProjector;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class ArcaneCircleProjectorItemStackRenderer
    extends BlockEntityItemStackRenderer<ArcaneCircleProjectorTileEntity> {
  public ArcaneCircleProjectorItemStackRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
    super(blockEntityRenderDispatcher, entityModelSet);
  }

  @Override
  protected boolean shouldRender(ItemStack stack) {
    // Uses instanceof, so any block that is an ArcaneCircleProjector renders.
    return Block.byItem(stack.getItem()) instanceof ArcaneCircleProjector;
  }

  @Override
  protected ArcaneCircleProjectorTileEntity createBlockEntity() {
    // Built at the origin with the projector block's default state and never placed in a level.
    return new ArcaneCircleProjectorTileEntity(new BlockPos(0, 0, 0), ModBlocks.projector.get().defaultBlockState());
  }
}
