package com.selvitec.door.bench;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** Maps bench items to the block states a crafted door is built from. */
public final class DoorMaterials {
  private DoorMaterials() {}

  /**
   * @param frame true for the frame slot, which accepts only plain block items
   * @return the block state, or null if the item is not a usable material
   */
  public static BlockState of(ItemStack stack, boolean frame) {
    if (stack.isEmpty()) return null;
    // Only the top and bottom slots accept these items; the frame always needs a real block item.
    if (!frame) {
      // Blocks with no usable block item are chosen through these items.
      if (stack.is(Items.FLINT_AND_STEEL)) return Blocks.FIRE.defaultBlockState();
      if (stack.is(Items.ENDER_PEARL)) return Blocks.NETHER_PORTAL.defaultBlockState();
      if (stack.is(Items.WATER_BUCKET)) return Blocks.WATER.defaultBlockState();
      if (stack.is(Items.LAVA_BUCKET)) return Blocks.LAVA.defaultBlockState();
    }
    // Items that place two-block-tall blocks, and doors themselves, are refused as materials.
    if (!(stack.getItem() instanceof BlockItem blockItem)
        || blockItem instanceof DoubleHighBlockItem
        || blockItem.getBlock() instanceof DoorBlock) return null;
    BlockState state = blockItem.getBlock().defaultBlockState();
    // Only states rendered as a model count. The fire, portal and fluid cases above return before
    // this check.
    return state.getRenderShape() == RenderShape.MODEL ? state : null;
  }
}
