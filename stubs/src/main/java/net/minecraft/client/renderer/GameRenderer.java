// Stand-in for Minecraft's GameRenderer: holds the main camera and draws each frame (the level, then the gui); there is no framebuffer to draw into.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    /** The window's colour and depth, at the stand-in window's 854 by 480. */
    private final RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.TextureTarget("Main", 854, 480, true);
    /** How far the world is darkened behind a boss bar, now and last tick; nothing draws it in the stand-in. */
    private float bossOverlayWorldDarkening;
    private float bossOverlayWorldDarkeningO;

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    private final net.minecraft.client.renderer.state.GameRenderState gameRenderState = new net.minecraft.client.renderer.state.GameRenderState();
    private final net.minecraft.client.renderer.feature.FeatureRenderDispatcher featureRenderDispatcher =
            new net.minecraft.client.renderer.feature.FeatureRenderDispatcher();

    /** What the current frame is drawn from. */
    public net.minecraft.client.renderer.state.GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public net.minecraft.client.renderer.feature.FeatureRenderDispatcher featureRenderDispatcher() {
        return featureRenderDispatcher;
    }

    /**
     * Draws one frame, as the game does after its ticks: the level as the camera sees it, then the gui
     * at the window's gui size, the HUD and over it the open screen.
     */
    public void render(net.minecraft.client.DeltaTracker deltaTracker, boolean renderLevel) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (renderLevel && minecraft.level != null) {
            pick(minecraft, deltaTracker.getGameTimeDeltaPartialTick(true));
            net.minecraft.client.renderer.state.level.LevelRenderState level = gameRenderState.levelRenderState;
            mainCamera.extractRenderState(level.cameraRenderState, deltaTracker);
            level.gameTime = minecraft.level.getGameTime();
            minecraft.levelRenderer.renderLevel(level, level.cameraRenderState.viewRotationMatrix, level.cameraRenderState.projectionMatrix);
        }
        com.mojang.blaze3d.platform.Window window = minecraft.getWindow();
        net.minecraft.client.gui.GuiGraphicsExtractor graphics =
                new net.minecraft.client.gui.GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        minecraft.gui.hud.extractRenderState(graphics, deltaTracker);
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().extractRenderState(graphics, (int) minecraft.mouseHandler.getScaledXPos(window),
                    (int) minecraft.mouseHandler.getScaledYPos(window), deltaTracker.getGameTimeDeltaPartialTick(false));
        }
    }

    /**
     * What the crosshair is on, picked each frame from the camera entity's view: the block it meets within the
     * player's block interaction range, or the entity it meets before that block within the entity interaction
     * range; past its range a hit is a miss.
     */
    private static void pick(net.minecraft.client.Minecraft minecraft, float partialTick) {
        net.minecraft.world.entity.Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.player == null) return;
        double blockRange = minecraft.player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
        double entityRange = minecraft.player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE);
        net.minecraft.world.phys.Vec3 eye = camera.getEyePosition(partialTick);
        net.minecraft.world.phys.HitResult hit = camera.pick(Math.max(blockRange, entityRange), partialTick, false);
        // A block hit ends the ray there; a miss leaves it at its full length.
        net.minecraft.world.phys.Vec3 end = hit.getLocation();
        net.minecraft.world.phys.EntityHitResult entity = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(camera.level(), camera,
                eye, end, camera.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0), e -> !e.isSpectator() && e.isPickable());
        double range = entity != null ? entityRange : blockRange;
        if (entity != null) hit = entity;
        minecraft.hitResult = eye.distanceToSqr(hit.getLocation()) <= range * range ? hit : net.minecraft.world.phys.BlockHitResult.miss(hit.getLocation(),
                net.minecraft.core.Direction.getApproximateNearest(hit.getLocation().subtract(eye)), net.minecraft.core.BlockPos.containing(hit.getLocation()));
    }

    /** Whether translucent things are drawn in the improved (order-independent) way; off in the stand-in. */
    public boolean useImprovedTransparency() {
        return false;
    }
}
