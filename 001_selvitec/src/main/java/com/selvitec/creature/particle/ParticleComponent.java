package com.selvitec.creature.particle;

import java.util.function.Supplier;

import net.minecraft.world.phys.Vec3;

/**
 * A piece of behaviour attached to a shaped particle: it can set the particle up when it is
 * born, steer it each tick, and place it each frame. Values that change over the particle's life
 * are {@link AnimData}, read at the life fraction t from 0 (born) to 1 (dies).
 */
public abstract class ParticleComponent {

    public void init(ShapedParticleHandle particle) {
    }

    public void preUpdate(ShapedParticleHandle particle) {
    }

    public void postUpdate(ShapedParticleHandle particle) {
    }

    public void preRender(ShapedParticleHandle particle, float partialTicks) {
    }

    /** The particle's life fraction, 0 to 1. */
    protected static float life(ShapedParticleHandle particle, float partialTicks) {
        return particle.getLifetime() <= 0 ? 0F
                : Math.min(1F, (particle.getAge() + partialTicks) / particle.getLifetime());
    }

    /** A value over the particle's life. */
    public abstract static class AnimData {
        public abstract float evaluate(float t);
    }

    /** The same value at every age. */
    public static KeyTrack constant(float value) {
        return new KeyTrack(new float[]{value}, new float[]{0F});
    }

    /** A curve through keys: {@code values[i]} at life fraction {@code times[i]}, linear between. */
    public static class KeyTrack extends AnimData {
        private final float[] values;
        private final float[] times;

        public KeyTrack(float[] values, float[] times) {
            if (values.length == 0 || values.length != times.length) {
                throw new IllegalArgumentException("a key track needs as many times as values, and at least one");
            }
            this.values = values;
            this.times = times;
        }

        public static KeyTrack startAndEnd(float start, float end) {
            return new KeyTrack(new float[]{start, end}, new float[]{0F, 1F});
        }

        @Override
        public float evaluate(float t) {
            if (t <= times[0]) return values[0];
            for (int i = 1; i < times.length; i++) {
                if (t <= times[i]) {
                    float span = times[i] - times[i - 1];
                    float k = span <= 0 ? 1F : (t - times[i - 1]) / span;
                    return values[i - 1] + (values[i] - values[i - 1]) * k;
                }
            }
            return values[values.length - 1];
        }
    }

    /** A curve given as a function of the life fraction. */
    public static class Expression extends AnimData {
        /** The function of the life fraction. */
        @FunctionalInterface
        public interface Curve {
            float apply(float t);
        }

        private final Curve curve;

        public Expression(Curve curve) {
            this.curve = curve;
        }

        @Override
        public float evaluate(float t) {
            return curve.apply(t);
        }
    }

    /** Drives one property of the particle, set outright or added to its value at birth. */
    public static class PropertyControl extends ParticleComponent {
        public enum EnumParticleProperty {
            SCALE, ALPHA, MOTION_Y, POS_X, POS_Y, POS_Z, YAW, PITCH, ROLL
        }

        private final EnumParticleProperty property;
        private final AnimData animData;
        private final boolean additive;
        private float base;

        public PropertyControl(EnumParticleProperty property, AnimData animData, boolean additive) {
            this.property = property;
            this.animData = animData;
            this.additive = additive;
        }

        @Override
        public void init(ShapedParticleHandle p) {
            base = switch (property) {
                case SCALE -> p.getScale();
                case ALPHA -> p.getAlpha();
                case MOTION_Y -> (float) p.getMotionY();
                case POS_X -> (float) p.getPosX();
                case POS_Y -> (float) p.getPosY();
                case POS_Z -> (float) p.getPosZ();
                case YAW, PITCH, ROLL -> angle(p.getRotation());
            };
            apply(p, 0F);
        }

        @Override
        public void preUpdate(ShapedParticleHandle p) {
            // Motion and position are stepped per tick; looks are set per frame below.
            if (property == EnumParticleProperty.MOTION_Y) {
                p.setMotionY(value(life(p, 0F)));
            } else if (property == EnumParticleProperty.POS_X || property == EnumParticleProperty.POS_Y
                    || property == EnumParticleProperty.POS_Z) {
                apply(p, life(p, 1F));
            }
        }

        @Override
        public void preRender(ShapedParticleHandle p, float partialTicks) {
            switch (property) {
                case SCALE, ALPHA, YAW, PITCH, ROLL -> apply(p, life(p, partialTicks));
                default -> {
                }
            }
        }

        private float value(float t) {
            float v = animData.evaluate(t);
            return additive ? base + v : v;
        }

        private void apply(ShapedParticleHandle p, float t) {
            float v = value(t);
            switch (property) {
                case SCALE -> p.setScale(v);
                case ALPHA -> p.setAlpha(v);
                case MOTION_Y -> p.setMotionY(v);
                case POS_X -> p.setPosX(v);
                case POS_Y -> p.setPosY(v);
                case POS_Z -> p.setPosZ(v);
                case YAW, PITCH, ROLL -> setAngle(p.getRotation(), v);
            }
        }

        private float angle(ParticleRotation rotation) {
            if (rotation instanceof ParticleRotation.EulerAngles e) {
                return switch (property) {
                    case YAW -> e.yaw;
                    case PITCH -> e.pitch;
                    default -> e.roll;
                };
            }
            return rotation instanceof ParticleRotation.FaceCamera f && property == EnumParticleProperty.ROLL
                    ? f.faceCameraAngle : 0F;
        }

        private void setAngle(ParticleRotation rotation, float v) {
            if (rotation instanceof ParticleRotation.EulerAngles e) {
                switch (property) {
                    case YAW -> e.yaw = v;
                    case PITCH -> e.pitch = v;
                    default -> e.roll = v;
                }
            } else if (rotation instanceof ParticleRotation.FaceCamera f && property == EnumParticleProperty.ROLL) {
                f.faceCameraAngle = v;
            }
        }
    }

    /** Keeps the particle on a point that moves (the array's first element, updated by its owner). */
    public static class PinLocation extends ParticleComponent {
        private final Vec3[] location;

        public PinLocation(Vec3[] location) {
            this.location = location;
        }

        @Override
        public void init(ShapedParticleHandle p) {
            pin(p);
        }

        @Override
        public void preUpdate(ShapedParticleHandle p) {
            pin(p);
        }

        private void pin(ShapedParticleHandle p) {
            if (location != null && location.length > 0 && location[0] != null) {
                p.setPos(location[0].x, location[0].y, location[0].z);
            }
        }
    }

    /**
     * Circles a moving centre: {@code phase} in turns, at {@code radius}, about the axis given by
     * the three axis curves, or about the view direction when it faces the camera.
     */
    public static class Orbit extends ParticleComponent {
        private final Vec3[] centre;
        private final AnimData phase, radius, axisX, axisY, axisZ;
        private final boolean faceCamera;

        public Orbit(Vec3[] centre, AnimData phase, AnimData radius, AnimData axisX, AnimData axisY, AnimData axisZ,
                     boolean faceCamera) {
            this.centre = centre;
            this.phase = phase;
            this.radius = radius;
            this.axisX = axisX;
            this.axisY = axisY;
            this.axisZ = axisZ;
            this.faceCamera = faceCamera;
        }

        @Override
        public void init(ShapedParticleHandle p) {
            place(p, 0F);
        }

        @Override
        public void preUpdate(ShapedParticleHandle p) {
            place(p, life(p, 1F));
        }

        private void place(ShapedParticleHandle p, float t) {
            if (centre == null || centre.length == 0 || centre[0] == null) return;
            Vec3 axis = faceCamera ? p.viewerLookAngle()
                    : new Vec3(axisX.evaluate(t), axisY.evaluate(t), axisZ.evaluate(t));
            if (axis.lengthSqr() < 1.0E-8) axis = new Vec3(0, 1, 0);
            axis = axis.normalize();
            // Any vector not parallel to the axis gives the orbit's plane.
            Vec3 ref = Math.abs(axis.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 u = axis.cross(ref).normalize();
            Vec3 v = axis.cross(u);
            double angle = phase.evaluate(t) * Math.PI * 2;
            double r = radius.evaluate(t);
            Vec3 at = centre[0].add(u.scale(Math.cos(angle) * r)).add(v.scale(Math.sin(angle) * r));
            p.setPos(at.x, at.y, at.z);
        }
    }

    /** Draws the particle to a moving point, along a curve of its life, removing it on arrival. */
    public static class Attractor extends ParticleComponent {
        public enum EnumAttractorBehavior {
            /** Straight there at an even pace. */
            LINEAR,
            /** Slow to leave, fast to arrive: the pace is the life fraction to the power strength. */
            EXPONENTIAL,
            /** Pulled as by a force, keeping its own motion. */
            SIMULATED
        }

        private final Vec3[] location;
        private final float strength;
        private final float killDistance;
        private final EnumAttractorBehavior behavior;

        public Attractor(Vec3[] location, float strength, float killDistance, EnumAttractorBehavior behavior) {
            this.location = location;
            this.strength = strength;
            this.killDistance = killDistance;
            this.behavior = behavior;
        }

        @Override
        public void init(ShapedParticleHandle p) {
            p.setAttractorStart(p.getPosX(), p.getPosY(), p.getPosZ());
        }

        @Override
        public void preUpdate(ShapedParticleHandle p) {
            if (location == null || location.length == 0 || location[0] == null) return;
            Vec3 target = location[0];
            float t = life(p, 1F);
            if (behavior == EnumAttractorBehavior.SIMULATED) {
                Vec3 pull = target.subtract(p.getPos()).normalize().scale(strength * 0.1);
                p.setMotionX(p.getMotionX() + pull.x);
                p.setMotionY(p.getMotionY() + pull.y);
                p.setMotionZ(p.getMotionZ() + pull.z);
            } else {
                double k = behavior == EnumAttractorBehavior.LINEAR ? t : Math.pow(t, strength);
                p.setPos(p.getAttractorStartX() + (target.x - p.getAttractorStartX()) * k,
                        p.getAttractorStartY() + (target.y - p.getAttractorStartY()) * k,
                        p.getAttractorStartZ() + (target.z - p.getAttractorStartZ()) * k);
            }
            if (killDistance > 0 && p.getPos().distanceTo(target) < killDistance) {
                p.remove();
            }
        }
    }

    /** A swirling drift from a smooth noise field of the particle's position and age. */
    public static class CurlNoise extends ParticleComponent {
        private final float frequency;
        private final float strength;

        public CurlNoise(float frequency, float strength) {
            this.frequency = frequency;
            this.strength = strength;
        }

        @Override
        public void preUpdate(ShapedParticleHandle p) {
            double f = frequency * 10.0;
            double x = p.getPosX() * f, y = p.getPosY() * f, z = p.getPosZ() * f, a = p.getAge() * frequency;
            // The curl of a field of sines: divergence-free, so it swirls without gathering.
            double cx = Math.cos(y + a) - Math.cos(z - a);
            double cy = Math.cos(z + a) - Math.cos(x - a);
            double cz = Math.cos(x + a) - Math.cos(y - a);
            double s = strength * 0.005;
            p.setMotionX(p.getMotionX() + cx * s);
            p.setMotionY(p.getMotionY() + cy * s);
            p.setMotionZ(p.getMotionZ() + cz * s);
        }
    }

    /** A constant push added to the motion each tick. */
    public static class ForceOverTime extends ParticleComponent {
        private final Vec3 force;

        public ForceOverTime(Vec3 force) {
            this.force = force;
        }

        @Override
        public void preUpdate(ShapedParticleHandle p) {
            p.setMotionX(p.getMotionX() + force.x);
            p.setMotionY(p.getMotionY() + force.y);
            p.setMotionZ(p.getMotionZ() + force.z);
        }
    }

    /** The particle's own gravity. */
    public static class Gravity extends ParticleComponent {
        private final float gravity;

        public Gravity(float gravity) {
            this.gravity = gravity;
        }

        @Override
        public void init(ShapedParticleHandle p) {
            p.setGravity(gravity);
        }
    }

    /** Keeps the particle at a fixed place on the screen: an offset across the view, and a depth. */
    public static class ScreenSpace extends ParticleComponent {
        private final float x, y, depth;

        public ScreenSpace(float x, float y, float depth) {
            this.x = x;
            this.y = y;
            this.depth = depth;
        }

        @Override
        public void preRender(ShapedParticleHandle p, float partialTicks) {
            Supplier<Vec3> camera = CreatureParticleSpawner.cameraPosition;
            if (camera != null && camera.get() != null) {
                Vec3 at = camera.get().add(p.viewerLookAngle().scale(-depth));
                p.setPos(at.x, at.y, at.z);
            }
            p.updateScreenPosition(partialTicks, x, y);
        }
    }

    /** Spins the particle about an axis through a centre, with a force that changes over its life. */
    public static class Vortex extends ParticleComponent {
        private final Vec3 axis;
        private final Vec3 centre;
        private final AnimData force;

        public Vortex(Vec3 axis, Vec3 centre, AnimData force) {
            this.axis = axis.normalize();
            this.centre = centre;
            this.force = force;
        }

        @Override
        public void preUpdate(ShapedParticleHandle p) {
            Vec3 out = p.getPos().subtract(centre);
            Vec3 around = axis.cross(out);
            if (around.lengthSqr() < 1.0E-8) return;
            Vec3 push = around.normalize().scale(force.evaluate(life(p, 1F)));
            p.setMotionX(p.getMotionX() + push.x);
            p.setMotionY(p.getMotionY() + push.y);
            p.setMotionZ(p.getMotionZ() + push.z);
        }
    }
}
