/*
 * Builds particle options from plain numbers and puts them into the world. Every spawn path checks
 * the level first: a ServerLevel broadcasts the particle with sendParticles, and any other level
 * adds it directly. The shaped helpers first turn the rotation numbers into a ParticleRotation,
 * either a face-camera angle or Euler angles, and then build a ShapedParticleData. The
 * always-visible path also drops particles that are too far from the camera on the client, using
 * the static cameraPosition supplier.
 */
package com.selvitec.creature.particle;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Builds and spawns the creatures' particles. On the client a particle is added to the level;
 * on the server it is sent to the players that can see it (without its components).
 */
public final class CreatureParticleSpawner {
    /**
     * There are no instances; every member is static.
     */
    private CreatureParticleSpawner() {}

    /** Where the camera is; the client assigns it, and it stays null on a server. */
    public static Supplier<Vec3> cameraPosition;

    /**
     * The rotation numbers are narrowed to float in rotation; every other number goes through to
     * ShapedParticleData unchanged.
     */
    public static ShapedParticleData shaped(ParticleType<ShapedParticleData> type, boolean faceCamera,
                                            double yaw, double pitch, double roll, double faceCameraAngle,
                                            double scale, double r, double g, double b, double a,
                                            double drag, double duration, boolean emissive, boolean canCollide,
                                            ParticleComponent[] components) {
        return new ShapedParticleData(type, rotation(faceCamera, yaw, pitch, roll, faceCameraAngle),
                scale, r, g, b, a, drag, duration, emissive, canCollide, components);
    }

    /**
     * Only one form is used: when faceCamera is true, yaw, pitch and roll are ignored; otherwise
     * faceCameraAngle is ignored.
     */
    private static ParticleRotation rotation(boolean faceCamera, double yaw, double pitch, double roll, double faceCameraAngle) {
        return faceCamera ? new ParticleRotation.FaceCamera((float) faceCameraAngle)
                : new ParticleRotation.EulerAngles((float) yaw, (float) pitch, (float) roll);
    }

    /**
     * The shared sink for ordinary particles; spawnParticle and spawnSoftCloud both end up here.
     * Passing a speed of 1.0 with a count of 0 leaves the velocity vector unscaled.
     */
    public static void spawn(Level level, ParticleOptions data, double x, double y, double z, double vx, double vy, double vz) {
        if (level instanceof ServerLevel server) {
            // A count of 0 sends the motion as given instead of a random spread.
            server.sendParticles(data, x, y, z, 0, vx, vy, vz, 1.0);
        } else {
            // On a client level the velocity becomes the particle's starting motion directly.
            level.addParticle(data, x, y, z, vx, vy, vz);
        }
    }

    /**
     * The components are varargs here, so callers can leave them out and get an empty array.
     */
    public static void spawnParticle(Level level, ParticleType<ShapedParticleData> type,
                                     double x, double y, double z, double vx, double vy, double vz,
                                     boolean faceCamera, double yaw, double pitch, double roll, double faceCameraAngle,
                                     double scale, double r, double g, double b, double a,
                                     double drag, double duration, boolean emissive, boolean canCollide,
                                     ParticleComponent... components) {
        spawn(level, shaped(type, faceCamera, yaw, pitch, roll, faceCameraAngle, scale, r, g, b, a, drag, duration,
                emissive, canCollide, components), x, y, z, vx, vy, vz);
    }

    /**
     * This overload takes a components array rather than varargs; it only builds the rotation and
     * then calls the ParticleRotation overload.
     */
    public static void spawnAlwaysVisibleParticle(Level level, ParticleType<ShapedParticleData> type, double range,
                                                  double x, double y, double z, double vx, double vy, double vz,
                                                  boolean faceCamera, double yaw, double pitch, double roll, double faceCameraAngle,
                                                  double scale, double r, double g, double b, double a,
                                                  double drag, double duration, boolean emissive, boolean canCollide,
                                                  ParticleComponent[] components) {
        spawnAlwaysVisibleParticle(level, type, range, x, y, z, vx, vy, vz,
                rotation(faceCamera, yaw, pitch, roll, faceCameraAngle),
                scale, r, g, b, a, drag, duration, emissive, canCollide, components);
    }

    /**
     * Like {@link #spawnParticle}, but shown whatever the particle setting, to a camera within
     * {@code range}.
     */
    public static void spawnAlwaysVisibleParticle(Level level, ParticleType<ShapedParticleData> type, double range,
                                                  double x, double y, double z, double vx, double vy, double vz,
                                                  ParticleRotation rotation,
                                                  double scale, double r, double g, double b, double a,
                                                  double drag, double duration, boolean emissive, boolean canCollide,
                                                  ParticleComponent[] components) {
        ShapedParticleData data = new ShapedParticleData(type, rotation, scale, r, g, b, a, drag, duration,
                emissive, canCollide, components);
        if (level instanceof ServerLevel server) {
            // The server has no camera, so the range check below never runs on this path.
            server.sendParticles(data, true, true, x, y, z, 0, vx, vy, vz, 1.0);
            // The early return keeps a server level from also calling addAlwaysVisibleParticle.
            return;
        }
        // If no supplier has been set, or it returns null, there is no camera to measure from and
        // the particle is always added.
        Vec3 camera = cameraPosition != null ? cameraPosition.get() : null;
        // The check compares squared distances to avoid a square root: with a range of 16, a
        // particle more than 16 blocks away (squared distance above 256) is skipped.
        if (camera != null && camera.distanceToSqr(x, y, z) > range * range) return;
        level.addAlwaysVisibleParticle(data, true, x, y, z, vx, vy, vz);
    }

    public static void spawnSoftCloud(Level level, double x, double y, double z, double vx, double vy, double vz,
                                      double scale, double r, double g, double b, double drag, int duration) {
        // The doubles are narrowed to float for SoftCloudParticleData, but duration is already an
        // int and passes through as is.
        spawn(level, new SoftCloudParticleData((float) scale, (float) r, (float) g, (float) b, (float) drag,
                duration, null), x, y, z, vx, vy, vz);
    }
}
