/*
 * A camera held as a position and a look-at point; yaw and pitch in degrees come from the vector
 * between them, and lerp blends every component together.
 */
package com.selvitec.client.cinematic;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** A world-space camera: position, the point it looks at, vertical field of view, and roll. */
public record CameraPose(Vec3 position, Vec3 look, float fov, float roll) {

    public float yaw() {
        final Vec3 d = this.look.subtract(this.position);
        // Looking along +Z gives yaw 0, and looking toward -X gives 90.
        return (float) Math.toDegrees(Math.atan2(-d.x, d.z));
    }

    public float pitch() {
        final Vec3 d = this.look.subtract(this.position);
        final double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        // The sign is flipped, so looking up gives a negative value: a 45-degree upward look gives
        // -45.
        return (float) -Math.toDegrees(Math.atan2(d.y, horizontal));
    }

    public CameraPose lerp(final CameraPose other, final float k) {
        return new CameraPose(
                this.position.lerp(other.position, k),
                this.look.lerp(other.look, k),
                Mth.lerp(k, this.fov, other.fov),
                Mth.lerp(k, this.roll, other.roll));
    }
}
