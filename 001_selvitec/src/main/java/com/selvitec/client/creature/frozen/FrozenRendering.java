package com.selvitec.client.creature.frozen;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.frozen.FrozenHoldEntity;
import com.selvitec.creature.frozen.FrozenPose;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client rendering for the frozen state of living creatures.
 *
 * <ul>
 *   <li>{@link FrozenLayer} re-submits the entity's model with a translucent ice texture whenever its
 *       {@code FROZEN} render-state flag is set (see {@link #capture}).</li>
 *   <li>{@link #capture} writes the held frozen pose into the render state.</li>
 *   <li>A full-screen overlay ({@link #FROZEN_BLUR}) is drawn on the HUD while the local player is frozen
 *       in first person.</li>
 * </ul>
 */
public final class FrozenRendering {

    /** The translucent ice coating drawn over a frozen mob, shared by all creatures. */
    public static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/frozen_overlay.png");

    /** The full-screen frozen vignette shown while locally frozen (Minecraft's own powder-snow outline). */
    private static final Identifier FROZEN_BLUR = Identifier.withDefaultNamespace("textures/misc/powder_snow_outline.png");

    /** Render-state flag: this mob is frozen. Set via {@link #capture} and read back by {@link FrozenLayer}. */
    public static final RenderStateDataKey<Boolean> FROZEN =
        RenderStateDataKey.create(() -> "selvitec_frozen");

    private FrozenRendering() {}

    /** Registers the frozen overlay layer on every living entity and the frozen screen on the HUD. */
    public static void init() {
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
            (type, renderer, helper, context) -> helper.register(FrozenLayer.create(renderer)));
        HudElementRegistry.addLast(SelvitecMaxMod.id("frozen_screen"),
            (graphics, delta) -> renderFrozenScreen(graphics));
    }

    /** Clears the overlay message each tick while the local player is frozen and riding a {@link FrozenHoldEntity}. */
    public static void clientTick(final Minecraft client) {
        final LocalPlayer player = client.player;
        if (player == null) return;
        if (player.getVehicle() instanceof FrozenHoldEntity && Freezing.isFrozen(player)) {
            // Both conditions are required; each tick, any action-bar message is replaced with an
            // empty one.
            client.gui.hud.setOverlayMessage(Component.empty(), false);
        }
    }

    /**
     * Snapshot the frozen pose from {@code entity}'s held pose and stamp it into {@code state}, overriding the
     * values the renderer's {@code extractRenderState} wrote from the entity. Clears the flag when not frozen.
     */
    public static void capture(final LivingEntity entity, final LivingEntityRenderState state) {
        final FrozenPose pose = Freezing.pose(entity);
        // Written on every call, null included, so a flag left by an earlier capture into the same
        // state is cleared for an unfrozen entity.
        state.setData(FROZEN, pose == null ? null : Boolean.TRUE);
        if (pose == null) return;
        state.bodyRot = pose.bodyYaw();
        // The render state holds head yaw relative to the body, wrapped to -180..180: head 170 and
        // body -170 gives 340, stored as -20.
        state.yRot = Mth.wrapDegrees(pose.headYaw() - pose.bodyYaw());
        state.xRot = pose.pitch();
        state.walkAnimationPos = pose.walkPos();
        state.walkAnimationSpeed = pose.walkSpeed();
        if (state instanceof ArmedEntityRenderState armed) armed.swingAnimation = pose.swing();
        if (state instanceof HumanoidRenderState humanoid) {
            // Crouching and riding poses are forced off so the frozen pose is drawn standing, even
            // when the entity rides a FrozenHoldEntity.
            humanoid.isCrouching = false;
            humanoid.isPassenger = false;
        }
    }

    /** {@code true} when {@code state} was captured for a frozen creature (see {@link #capture}). */
    public static boolean isFrozen(final LivingEntityRenderState state) {
        // A missing flag (null) counts as not frozen.
        return Boolean.TRUE.equals(state.getData(FROZEN));
    }

    // ---------- HUD screen ----------

    /** Covers the first-person view with the frozen outline (Minecraft's own powder-snow outline). */
    private static void renderFrozenScreen(final GuiGraphicsExtractor graphics) {
        final Minecraft client = Minecraft.getInstance();
        final LocalPlayer player = client.player;
        if (player == null || !Freezing.isFrozen(player)) return;
        // Drawn only in first person; in other camera modes the ice layer on the entity shows
        // instead.
        if (client.options.getCameraType() != CameraType.FIRST_PERSON) return;

        final int width = graphics.guiWidth();
        final int height = graphics.guiHeight();
        // Texture size is given as the screen size with UV at 0,0, so the whole image is stretched
        // exactly once across the screen.
        graphics.blit(RenderPipelines.GUI_TEXTURED, FROZEN_BLUR, 0, 0, 0.0F, 0.0F, width, height, width, height);
    }

    // ---------- Ice overlay ----------

    /** Re-submits the model as a translucent ice layer while an entity is frozen; draws nothing otherwise. */
    public static final class FrozenLayer extends RenderLayer<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {

        private FrozenLayer(final RenderLayerParent<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> parent) {
            super(parent);
        }

        static FrozenLayer create(final LivingEntityRenderer<?, ?, ?> renderer) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            final RenderLayerParent<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> parent =
                (RenderLayerParent) renderer;
            return new FrozenLayer(parent);
        }

        @Override
        public void submit(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int light,
            final LivingEntityRenderState state,
            final float yRot,
            final float xRot) {
            // Draws nothing unless capture set the flag for this state.
            if (!isFrozen(state)) return;
            collector.submitModel(
                this.getParentModel(),
                state,
                poseStack,
                RenderTypes.entityTranslucent(TEXTURE),
                light,
                OverlayTexture.NO_OVERLAY,
                -1,
                null,
                state.outlineColor);
        }
    }
}
