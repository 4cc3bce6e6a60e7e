package com.selvitec.client.creature.model;

import org.joml.Quaternionf;

/**
 * Rotation helpers for the creature renderers.
 */
public final class CreatureMath {
    private CreatureMath() {}

    /** A rotation about X, then Y, then Z, in degrees or radians. */
    public static Quaternionf quatFromRotationXYZ(float x, float y, float z, boolean degrees) {
        return quatFromRotationXYZ(new Quaternionf(), x, y, z, degrees);
    }

    /** As above, written into {@code dest}, which is returned. */
    public static Quaternionf quatFromRotationXYZ(Quaternionf dest, float x, float y, float z, boolean degrees) {
        if (degrees) {
            x = (float) Math.toRadians(x);
            y = (float) Math.toRadians(y);
            z = (float) Math.toRadians(z);
        }
        return dest.rotationXYZ(x, y, z);
    }
}
