// Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling overlay (block breaking progress) type is used.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    /** How far a block is broken, with the pose the cracks are drawn in. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
