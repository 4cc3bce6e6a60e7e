package com.selvitec.cinematic.client;

import net.minecraft.world.phys.Vec3;

/**
 * Easing, interpolation and smoothing helpers for the animations.
 */
public final class Anim {
    private Anim() {}

    public static double clamp01(double t) {
        // NaN is returned unchanged, since both comparisons are false.
        return t < 0.0 ? 0.0 : t > 1.0 ? 1.0 : t;
    }

    /** 0 until {@code a}, 1 from {@code b}, linear in between. */
    public static double window(double t, double a, double b) {
        // Example: window(0.5, 0.25, 0.75) = 0.5.
        return clamp01((t - a) / (b - a));
    }

    /** Perlin's quintic: zero velocity and zero acceleration at both ends. */
    public static double smoother(double t) {
        t = clamp01(t);
        // Example: smoother(0.5) = 0.5; the curve is symmetric about the midpoint.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    public static double inOutCubic(double t) {
        t = clamp01(t);
        // The two cubic halves meet at t = 0.5 with value 0.5.
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    public static double inOutSine(double t) {
        return -(Math.cos(Math.PI * clamp01(t)) - 1) / 2;
    }

    /** Fast start, soft settle. */
    public static double outCubic(double t) {
        t = clamp01(t);
        return 1 - Math.pow(1 - t, 3);
    }

    /** Slow start, then speeding up. */
    public static double inCubic(double t) {
        t = clamp01(t);
        return t * t * t;
    }

    /** {@code 0→1}, overshooting past 1 before settling; {@code overshoot} sets how far. */
    public static double outBack(double t, double overshoot) {
        t = clamp01(t);
        double c3 = overshoot + 1;
        // Returns 1 at t = 1. With overshoot 0 this reduces to outCubic.
        return 1 + c3 * Math.pow(t - 1, 3) + overshoot * Math.pow(t - 1, 2);
    }

    /** {@code 0→1→0} over the unit interval. */
    public static double hump(double t) {
        return Math.sin(Math.PI * clamp01(t));
    }

    public static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
    }

    /**
     * Exponentially settles {@code current} toward {@code target} at {@code rate} over
     * {@code dt}.
     */
    public static double approach(double current, double target, double rate, double dt) {
        // The gap to the target shrinks by exp(-rate·dt), so two steps of dt/2 equal one step of
        // dt. Example: rate 10 and dt 0.1 leave about 37% of the gap.
        return target + (current - target) * Math.exp(-rate * dt);
    }

    /**
     * A critically damped spring in three dimensions: a point that settles on a moving
     * target and keeps its momentum between steps.
     */
    public static final class Spring3 {
        public double x, y, z;
        private double vx, vy, vz;

        public void snap(Vec3 p) {
            x = p.x;
            y = p.y;
            z = p.z;
            // Velocity is zeroed so the spring starts at rest at p.
            vx = vy = vz = 0;
        }

        public Vec3 pos() {
            return new Vec3(x, y, z);
        }

        /** The current velocity's magnitude. */
        public double speed() {
            return Math.sqrt(vx * vx + vy * vy + vz * vz);
        }

        /**
         * Closed-form step, so the result for a fixed target does not depend on how
         * {@code dt} is split up.
         */
        public void update(Vec3 target, double omega, double dt) {
            // Computed once and shared by all three axes.
            double e = Math.exp(-omega * dt);
            double dx = x - target.x, tx = (vx + omega * dx) * dt;
            // The new velocity and new position depend only on dx and tx, which are read before x
            // moves, so either may be written first.
            vx = (vx - omega * tx) * e;
            x = target.x + (dx + tx) * e;
            double dy = y - target.y, ty = (vy + omega * dy) * dt;
            vy = (vy - omega * ty) * e;
            y = target.y + (dy + ty) * e;
            double dz = z - target.z, tz = (vz + omega * dz) * dt;
            vz = (vz - omega * tz) * e;
            z = target.z + (dz + tz) * e;
        }
    }
}
