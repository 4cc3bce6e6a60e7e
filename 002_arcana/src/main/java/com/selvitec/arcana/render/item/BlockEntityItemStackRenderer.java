/*
 * Base for item renderers that draw an item the way its block entity looks. extractArgument runs
 * first and records, through shouldRender, whether this stack is handled. submit then creates a
 * new entity, lets the subclass configure it from the state, and passes it to that entity type's
 * own renderer. A new entity is made on every submit, so no entity state carries over between
 * draws.
 */
package com.selvitec.arcana.render.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public abstract class BlockEntityItemStackRenderer<E extends BlockEntity> implements SpecialModelRenderer<MagicalItemRenderState> {
  /**
   * One camera state, left at its defaults and shared by every item draw from these renderers.
   */
  private static final CameraRenderState ITEM_CAMERA = new CameraRenderState();

  protected final BlockEntityRenderDispatcher blockEntityRenderDispatcher;

  protected BlockEntityItemStackRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
    this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
  }

  @Override
  public void submit(
      @Nullable MagicalItemRenderState renderState,
      PoseStack poseStack,
      SubmitNodeCollector submitNodeCollector,
      int packedLight,
      int packedOverlay,
      boolean hasFoil,
      int outlineColor) {
    // A null state, or one whose stack failed shouldRender, draws nothing.
    if (renderState != null && renderState.render) {
      E blockEntity = createBlockEntity();
      configureBlockEntity(blockEntity, renderState);
      submitBlockEntity(blockEntity, poseStack, submitNodeCollector);
    }
  }

  @Override
  public void getExtents(Consumer<Vector3fc> output) {}

  @Override
  public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
    MagicalItemRenderState renderState = new MagicalItemRenderState();
    renderState.render = shouldRender(stack);
    return renderState;
  }

  protected abstract boolean shouldRender(ItemStack stack);

  protected abstract E createBlockEntity();

  /**
   * Does nothing by default. Subclasses override it to copy state fields onto the entity before it
   * is rendered.
   */
  protected void configureBlockEntity(E blockEntity, MagicalItemRenderState renderState) {}

  @SuppressWarnings("unchecked")
  protected <S extends BlockEntityRenderState> void submitBlockEntity(
      E blockEntity,
      PoseStack poseStack,
      SubmitNodeCollector submitNodeCollector) {
    // The renderer is looked up from the entity. The cast is unchecked because the dispatcher does
    // not know S. If the lookup returns null, nothing is drawn.
    BlockEntityRenderer<E, S> renderer = (BlockEntityRenderer<E, S>) this.blockEntityRenderDispatcher.getRenderer(blockEntity);
    if (renderer != null) {
      S renderState = renderer.createRenderState();
      // Extracts with partial tick 0 and camera position Vec3.ZERO, giving a still image for the
      // item.
      renderer.extractRenderState(blockEntity, renderState, 0.0F, Vec3.ZERO, null);
      this.blockEntityRenderDispatcher.submit(renderState, poseStack, submitNodeCollector, ITEM_CAMERA);
    }
  }
}
