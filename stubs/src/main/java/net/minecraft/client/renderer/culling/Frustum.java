// Stand-in for Minecraft's Frustum: the camera's view volume; the stand-in has no screen, so every box is in view.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
