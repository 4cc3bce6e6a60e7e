package com.selvitec.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Per-frame render context: the client, the partial tick and the camera position.
 */
public record Frame(Minecraft minecraft, float partial, Vec3 camera) {

    /** World space to camera space. */
    public Vec3 rel(Vec3 world) {
        // For example, world (100, 64, 100) seen from camera (98, 64, 100) gives (2, 0, 0).
        return world.subtract(camera);
    }
}
