// Stand-in for Minecraft's Frustum: the camera's view volume; the stand-in has no screen, so every box is in view.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public Frustum() {
    }

    /** A frustum from the view and projection matrices. */
    public Frustum(org.joml.Matrix4f view, org.joml.Matrix4f projection) {
    }

    public boolean isVisible(AABB box) {
        return true;
    }

    /** Places the frustum at the camera position; every box stays in view. */
    public void prepare(double x, double y, double z) {
    }
}
