package com.selvitec.creature.particle;

import net.minecraft.world.phys.Vec3;

/**
 * How a shaped particle is turned: toward the camera (spun by an angle), by fixed Euler angles,
 * or along a direction. Its fields may be driven by particle components while it lives.
 */
public abstract class ParticleRotation {

    /** The name written to the network for this kind of rotation. */
    abstract String type();

    /** Always faces the camera, spun about the view axis by {@code faceCameraAngle} radians. */
    public static class FaceCamera extends ParticleRotation {
        public float faceCameraAngle;

        public FaceCamera(float faceCameraAngle) {
            this.faceCameraAngle = faceCameraAngle;
        }

        @Override
        String type() {
            return "face_camera";
        }
    }

    /** Fixed yaw, pitch and roll in radians. */
    public static class EulerAngles extends ParticleRotation {
        public float yaw, pitch, roll;

        public EulerAngles(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        @Override
        String type() {
            return "euler";
        }
    }

    /** Lies across the given direction. */
    public static class OrientVector extends ParticleRotation {
        public Vec3 orientation;

        public OrientVector(Vec3 orientation) {
            this.orientation = orientation;
        }

        @Override
        String type() {
            return "orient";
        }
    }
}
