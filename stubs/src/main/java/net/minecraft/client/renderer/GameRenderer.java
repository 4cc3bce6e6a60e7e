// Stand-in for Minecraft's GameRenderer: holds the main camera; there is no framebuffer to draw into.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
