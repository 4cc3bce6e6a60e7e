/*
 * Bundles the client, partial tick and camera origin, and turns world points into offsets from
 * that origin.
 */
package com.selvitec.client.rifle.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public record RenderContext(Minecraft client, float partialTick, Vec3 origin) {
    public Vec3 offsetFromOrigin(Vec3 world) {
        return world.subtract(this.origin);
    }
}
