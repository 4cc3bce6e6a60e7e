/*
 * Draws the hoard gate gauntlet model and a spinning runic ring around it. extractArgument
 * snapshots whether the stack is a gauntlet, the current game time and the standalone model looked
 * up by key. submit draws the model, moves to the centre, tilts the frame and turns it by a
 * time-based angle, then builds a 48-segment ring with a scoped runes render type. All transforms
 * sit between one push and one pop, so the caller's pose is restored afterwards.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.spells.projection.HoardGate.HoardGateGauntlet;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.ArcanaGeometry;
import com.selvitec.arcana.render.geometry.RingGeometry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class HoardGateGauntletRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
  /**
   * Scope name passed to createScopedRunesRenderType for this renderer's ring.
   */
  private static final String RING_SCOPE = "hoard_gate_gauntlet_renderer";

  public HoardGateGauntletRenderer() {}

  /**
   * Accepts the block-entity style constructor arguments and ignores them.
   */
  public HoardGateGauntletRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher,
      EntityModelSet entityModelSet) {}

  @Override
  public void getExtents(Consumer<Vector3fc> output) {
  }

  @Override
  public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
    MagicalItemRenderState renderState = new MagicalItemRenderState();
    renderState.render = stack.getItem() instanceof HoardGateGauntlet;
    // With no client level, time is 0, so the ring sits at its starting angle.
    renderState.time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
    renderState.model = StandaloneModelKey.lookup(RenderBaseItem.hoardGauntlet.key);
    return renderState;
  }

  @Override
  public void submit(@Nullable MagicalItemRenderState renderState, PoseStack matrix,
      SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean isFoil, int outlineColors) {
    if (renderState != null && renderState.render) {
      matrix.pushPose();
      RenderType renderType = null;

      RenderBaseItem.render(renderState.model, matrix, submitNodeCollector, renderType, true);

      float r = 1.0f, g = 1.0f, b = 0.5882353f, a = 1.0f;
      // The angle is game time times the configured speed, wrapped below 360. For example, speed 2
      // at time 1000 gives 2000 % 360 = 200 degrees.
      float rotation = (float) (renderState.time * MTConfig.SCROLL_CASE_RING_SPEED % 360);
      float angledown = 90.0f;
      float radius = 1.0f;

      int lx = 240;
      int ly = 240;

      // Moves to the centre in x and y before rotating, so the ring turns about that point.
      matrix.translate(0.5, 0.5, 0.0);

      // The first rotation is 0 degrees and leaves the pose unchanged. The tilt of 90 about x is
      // applied next, so the time-based spin about y turns within the tilted frame; swapping these
      // two would change the ring's axis.
      RenderUtils.rotateQ(0.0f, 0, 1, 0.0f, matrix);
      RenderUtils.rotateQ(angledown, 1, 0, 0, matrix);
      RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);

      float[] color = {r, g, b, a};

      // Ring radius is 1/4.5, about 0.222, with 0.04 as the second size argument. Flatness reuses
      // the same 90-degree tilt value.
      ArcanaGeometry ring = new RingGeometry(radius / 4.5f, 0.04f)
          .setStartingY(0.5)
          .setFlatness(angledown)
          .setNumSegments(48)
          .setColor(color)
          .setType(
              ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE, RenderUtils.runes, 0))
          .setLx(lx)
          .setLy(ly);

      ring.render(matrix, submitNodeCollector);

      // Restores the pose pushed at the start, undoing the translate and rotations.
      matrix.popPose();
    }
  }

}
