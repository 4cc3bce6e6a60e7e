package com.selvitec.client.cinematic;

import net.minecraft.world.phys.Vec3;

/** What a cutscene films: the caster's feet, the spell's target and the direction the caster faced. */
public interface Subject {
    /** The subject's feet at this frame. */
    Vec3 feet(float partialTick);

    Vec3 target();

    /** Horizontal unit vector the subject faces. */
    Vec3 forward();

    /** A point in the subject's frame: {@code right} to its right, {@code up} above and {@code ahead} in front of {@code origin}. */
    default Vec3 frame(final Vec3 origin, final double right, final double up, final double ahead) {
        final Vec3 f = this.forward();
        // The right of a horizontal forward (x, z) is (-z, x) in Minecraft's axes: facing +Z, right is -X.
        return origin.add(-f.z * right + f.x * ahead, up, f.x * right + f.z * ahead);
    }

    /** Turns {@code point} about the vertical through {@code centre} by {@code degrees}. */
    static Vec3 orbit(final Vec3 point, final Vec3 centre, final double degrees) {
        final double a = Math.toRadians(degrees), cos = Math.cos(a), sin = Math.sin(a);
        final double dx = point.x - centre.x, dz = point.z - centre.z;
        return new Vec3(centre.x + dx * cos - dz * sin, point.y, centre.z + dx * sin + dz * cos);
    }
}
