package com.selvitec.cinematic.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.commands.RenderPass;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fStack;

/**
 * The scene's own submit-render pass.
 *
 * <p>All scene geometry is staged into a private {@link SubmitNodeStorage} via
 * {@link SubmitBuffers} and drawn in a render pass of our own onto the main
 * render target.
 */
public final class ScenePass {
    /**
     * One shared storage and one reused collector, so only one collection can be in progress at a
     * time, and each begin() restarts it.
     */
    private static final SubmitNodeStorage STORE = new SubmitNodeStorage();
    private static final SubmitBuffers BUFFERS = new SubmitBuffers();
    private static final Consumer<Object> DISCARD = o -> {};

    private ScenePass() {}

    /** Starts a new collection into the store and returns the collector. */
    static SubmitBuffers begin() {
        BUFFERS.begin(STORE);
        return BUFFERS;
    }

    public static SubmitNodeStorage store() {
        return STORE;
    }

    /**
     * Drains every phase of the storage into an empty sink, dropping the staged
     * nodes without rendering them.
     */
    public static void drainStale() {
        // Every staged node and pose reaches a sink that ignores it, so the phases are emptied
        // without anything being drawn.
        STORE.drainPhases(phase -> phase.sortInto((node, pose) -> {}));
    }

    /**
     * Collects the scene geometry with the current camera and renders it in a
     * pass of our own.
     */
    public static void render(GameRenderer gameRenderer) {
        // Apply the camera's view rotation on top of the model-view stack for the
        // duration of the pass; the finally-block restores it.
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        try {
            // Multiplied after pushMatrix, so the popMatrix in the outer finally removes it even
            // if collecting or drawing throws.
            modelView.mul(gameRenderer.gameRenderState().levelRenderState.cameraRenderState.viewRotationMatrix);
            // Stage the scene using the main camera with the live view and projection.
            CameraRenderState rendered = gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
            Camera camera = gameRenderer.mainCamera();
            SceneRenderer.beginLevel(camera, rendered.viewRotationMatrix, rendered.projectionMatrix);
            try {
                SceneRenderer.collect();
            } finally {
                // In a finally block so the level flag is cleared even when collection throws.
                SceneRenderer.endLevel();
            }

            // Prepare the staged nodes and, if anything was staged, draw them
            // onto the main target's color and depth views.
            try (var frame = gameRenderer.featureRenderDispatcher().prepareFrame(STORE)) {
                // When nothing was staged, no render pass is created.
                if (!frame.isEmpty()) {
                    RenderTarget main = gameRenderer.mainRenderTarget();
                    // No clear values are given, so the pass draws over the existing color and
                    // depth of the main target instead of clearing them.
                    try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                            .createRenderPass(() -> "Selvitec cinematic scene", main.getColorTextureView(),
                                    Optional.empty(), main.getDepthTextureView(), OptionalDouble.empty())) {
                        // Default uniforms are bound before any feature draws into the pass.
                        RenderSystem.bindDefaultUniforms(pass);
                        FeatureRenderDispatcher.renderAllFeatures(pass, frame);
                    }
                }
            }
        } finally {
            modelView.popMatrix();
        }
    }
}
