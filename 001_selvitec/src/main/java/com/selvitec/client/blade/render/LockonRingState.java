package com.selvitec.client.blade.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Everything one lock-on ring needs to be drawn.
 *
 * @param argb           the ring's colour
 * @param health         the target's health driving the ring
 * @param entityPos      the target's render position
 * @param cameraPos      the camera position
 * @param cameraRotation the camera rotation
 */
public record LockonRingState(int argb, float health, Vec3 entityPos, Vec3 cameraPos,
        Quaternionf cameraRotation) {
}
