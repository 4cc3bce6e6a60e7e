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

    /** Whether translucent things are drawn in the improved (order-independent) way; off in the stand-in. */
    public boolean useImprovedTransparency() {
        return false;
    }
}
