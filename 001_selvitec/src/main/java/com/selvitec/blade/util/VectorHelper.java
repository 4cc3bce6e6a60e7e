package com.selvitec.blade.util;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Vector and matrix helpers for blade motion and projectiles.
 */
public final class VectorHelper {
    private VectorHelper() {}

    /** The unit look vector for a pitch and yaw in degrees, as Minecraft orients entities. */
    public static Vec3 getVectorForRotation(float pitch, float yaw) {
        float yawRad = -yaw * Mth.DEG_TO_RAD - (float) Math.PI;
        float pitchRad = -pitch * Mth.DEG_TO_RAD;
        float cosPitch = -Mth.cos(pitchRad);
        return new Vec3(Mth.sin(yawRad) * cosPitch, Mth.sin(pitchRad), Mth.cos(yawRad) * cosPitch);
    }

    /** A matrix from 16 floats in row-major order, as the MMD skinning matrices are stored. */
    public static Matrix4f matrix4fFromArray(float[] m) {
        // JOML's constructor takes column-major values, so the row-major array is transposed.
        return new Matrix4f(m[0], m[4], m[8], m[12],
                m[1], m[5], m[9], m[13],
                m[2], m[6], m[10], m[14],
                m[3], m[7], m[11], m[15]);
    }
}
