/*
 * Renders an arcane circle block item by building a throwaway ArcaneCircleTileEntity and drawing
 * it through its block entity renderer. extractArgument reads optional catalyst ids and a cloth
 * flag from the stack's custom data into the render state. configureBlockEntity then copies them
 * onto the fresh entity before the shared base class submits it.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.block.spells.ArcaneCircle;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.util.UnorderedList;

import java.util.ArrayList;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

public class ArcaneCircleItemStackRenderer extends BlockEntityItemStackRenderer<ArcaneCircleTileEntity> {
  /**
   * Custom-data key holding a list of catalyst id strings.
   */
  public static final String JEI_CATALYSTS_TAG = "ArcanaJeiCatalysts";
  /**
   * Custom-data key holding a boolean cloth flag.
   */
  public static final String JEI_CLOTH_TAG = "ArcanaJeiCloth";

  public ArcaneCircleItemStackRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher,
                                       EntityModelSet entityModelSet) {
    super(blockEntityRenderDispatcher, entityModelSet);
  }

  @Override
  protected boolean shouldRender(ItemStack stack) {
    // Uses instanceof, so any block that is an ArcaneCircle renders, not only one registered
    // block.
    return Block.byItem(stack.getItem()) instanceof ArcaneCircle;
  }

  @Override
  protected ArcaneCircleTileEntity createBlockEntity() {
    // Created at the origin with the arcane circle's default state; it is never added to a level.
    return new ArcaneCircleTileEntity(new BlockPos(0, 0, 0), ModBlocks.arcane_circle.get().defaultBlockState());
  }

  @Override
  public MagicalItemRenderState extractArgument(ItemStack stack) {
    MagicalItemRenderState renderState = super.extractArgument(stack);
    CustomData customData = stack.get(DataComponents.CUSTOM_DATA);

    // Without custom data, the catalysts stay null and the cloth field keeps whatever default the
    // render state has.
    if (customData == null) {
      return renderState;
    } else {
      CompoundTag tag = customData.copyTag();
      ArrayList<String> catalysts = new ArrayList<String>();
      // A missing catalyst list leaves the ArrayList empty, which still produces an empty
      // UnorderedList rather than null.
      tag.getList(JEI_CATALYSTS_TAG).ifPresent(list -> ArcaneCircleItemStackRenderer.readCatalysts(list, catalysts));
      renderState.arcaneCircleCatalysts = new UnorderedList(catalysts);
      // A missing cloth key reads as false.
      renderState.arcaneCircleCloth = tag.getBooleanOr(JEI_CLOTH_TAG, false);
      return renderState;
    }
  }

  @Override
  protected void configureBlockEntity(ArcaneCircleTileEntity blockEntity, MagicalItemRenderState renderState) {
    // Skipped only when the stack had no custom data, which leaves the fresh entity's own
    // catalysts untouched.
    if (renderState.arcaneCircleCatalysts != null) {
      blockEntity.setCatalysts(renderState.arcaneCircleCatalysts, false);
    }
    blockEntity.setCloth(renderState.arcaneCircleCloth);
  }

  private static void readCatalysts(ListTag list, ArrayList<String> catalysts) {
    // Entries that are not strings read as empty through getStringOr and are dropped along with
    // empty strings. For example, the list ["a", 5, ""] yields ["a"].
    for (int i = 0; i < list.size(); i++) {
      var catalystId = list.getStringOr(i, "");
      if (!catalystId.isEmpty()) {
        catalysts.add(catalystId);
      }
    }
  }
}
