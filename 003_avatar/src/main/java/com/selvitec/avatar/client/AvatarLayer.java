package com.selvitec.avatar.client;

import com.selvitec.avatar.render.AvatarDrawSettings;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the chosen avatar on the local player and delivered avatars on remote players. The local
 * geometry and rig come from {@link AvatarSelection}, visibility and tint from
 * {@link AvatarDrawSettings}; remote geometry comes from {@link RemoteAvatars}. The diagnostic
 * counters record how often the layer is submitted and how often it draws the local avatar.
 */
public final class AvatarLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

  /** Full brightness light value for emissive groups. */
  private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

  /**
   * All four ARGB channels 0xFF. Remote avatars get this in place of the local tint.
   */
  private static final int NO_TINT = 0xFFFFFFFF;

  /** The nameplate's anchor when the render state carries no attachment position. */
  private static final Vec3 NAMEPLATE_ABOVE_HEAD = new Vec3(0.0, 2.1, 0.0);

  /** Counters for verifying that a visible avatar flows through the layer. */
  private static long SUBMIT_CALLS;

  private static long DRAWN_SUBMITS;

  public static long submitCalls() {
    return SUBMIT_CALLS;
  }

  public static long drawnSubmits() {
    return DRAWN_SUBMITS;
  }

  public AvatarLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
    super(parent);
  }

  @Override
  public void submit(
      PoseStack poseStack,
      SubmitNodeCollector collector,
      int light,
      AvatarRenderState state,
      float yRot,
      float xRot) {
    SUBMIT_CALLS++;
    Minecraft minecraft = Minecraft.getInstance();
    // Any state whose id is not the local player's, including every state when there is no local
    // player, takes the remote path.
    if (minecraft.player == null || state.id != minecraft.player.getId()) {
      // Another player's render state: draw their delivered avatar, if any.
      if (minecraft.level != null
          && minecraft.level.getEntity(state.id) instanceof Player player) {
        // Null until that player's avatar has been delivered. Remote groups draw with no rig state
        // and no texture filter.
        List<AvatarModels.Group> remote = RemoteAvatars.geometry(player.getUUID());
        if (remote != null) {
          draw(poseStack, collector, light, remote, null, NO_TINT, false);
        }
      }
      return;
    }
    // The nameplate is swapped before the visibility check, so it still shows when the avatar is
    // hidden or has no geometry.
    if (AvatarNameplate.component() != null) {
      // Replace the nametag with the avatar's own.
      state.nameTag = AvatarNameplate.component();
      // An attachment already set by the render state is kept; only a missing one falls back to
      // 2.1 above.
      if (state.nameTagAttachment == null) state.nameTagAttachment = NAMEPLATE_ABOVE_HEAD;
    }
    List<AvatarModels.Group> geometry = AvatarSelection.geometry();
    if (geometry == null || !AvatarDrawSettings.visible()) return;
    AvatarRig rig = AvatarSelection.rig();
    // Counts only local draws. SUBMIT_CALLS counts every call, remote and hidden ones included.
    DRAWN_SUBMITS++;
    draw(poseStack, collector, light, geometry, rig == null ? null : rig.state(),
        AvatarDrawSettings.tint(), true);
  }

  /**
   * Submits each group's geometry through the group's render type. {@code localStyle} skips the
   * groups whose textures the draw settings hide.
   */
  private static void draw(
      PoseStack poseStack,
      SubmitNodeCollector collector,
      int light,
      List<AvatarModels.Group> geometry,
      float[] state,
      int tint,
      boolean localStyle) {
    for (AvatarModels.Group group : geometry) {
      if (localStyle && !AvatarDrawSettings.textureVisible(group.name())) continue;
      // Emissive groups ignore the incoming light. Copied to a local so the lambda can capture it.
      int groupLight = group.emissive() ? FULL_BRIGHT : light;
      collector.submitCustomGeometry(
          poseStack,
          group.renderType(),
          (pose, consumer) -> group.draw(pose, consumer, groupLight, tint, state));
    }
  }
}
