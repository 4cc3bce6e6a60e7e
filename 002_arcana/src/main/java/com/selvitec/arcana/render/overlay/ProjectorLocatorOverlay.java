/*
 * Collects one-block highlight boxes queued by callers and draws them in a single pass. queueBox
 * appends a request to a shared static list, and renderQueued turns each request into a unit cube
 * with full alpha at that block. renderQueued empties the list after drawing, so a box shows only
 * in the render call that follows its queueing and has to be queued again for the next one.
 */
package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ProjectorLocatorOverlay {
    private static final List<BoxRequest> BOXES = new ArrayList<>();

    private ProjectorLocatorOverlay() {
    }

    public static void queueBox(int blockX, int blockY, int blockZ, int red, int green, int blue) {
        BOXES.add(new BoxRequest(blockX, blockY, blockZ, red, green, blue));
    }

    public static void renderQueued(PoseStack poseStack) {
        // Returning early skips the camera lookup and the push/pop when nothing was queued.
        if (BOXES.isEmpty()) {
            return;
        }

        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        poseStack.pushPose();
        // Translating by the negative camera position lets callers pass absolute block coordinates
        // while the quads are drawn camera-relative.
        poseStack.translate(-camera.x, -camera.y, -camera.z);
        for (BoxRequest box : BOXES) {
            RenderInterestingBlock.renderBoxQuads(
                    poseStack,
                    ArcanaRenderBuffers.bufferSource(),
                    box.x,
                    box.y,
                    box.z,
                    box.x + 1,
                    box.y + 1,
                    box.z + 1,
                    box.r,
                    box.g,
                    box.b,
                    255,
                    true,
                    0.0015F,
                    0.02F
            );
        }
        poseStack.popPose();
        BOXES.clear();
    }

    private record BoxRequest(int x, int y, int z, int r, int g, int b) {
    }
}
