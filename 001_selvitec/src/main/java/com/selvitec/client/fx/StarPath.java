package com.selvitec.client.fx;

import com.selvitec.client.star.gravitia.SpaceBodies;

import java.util.Collections;
import java.util.Map;

/**
 * Film maths shared by the star skills' space shots: an immutable 3-vector, easing and interpolation helpers, and
 * the bodies of the three nested frames (Earth radii around Earth, AU around the Sun, thousands of light years
 * around the galactic core). The bodies are the ones {@link SpaceBodies} lays out for Gravitia's film, so every
 * film shows the same sky.
 */
public final class StarPath {
    private StarPath() {
    }

    /** An immutable 3-vector; every operation returns a new one. */
    public record V(double x, double y, double z) {
        public V add(V o) {
            return new V(this.x + o.x, this.y + o.y, this.z + o.z);
        }

        public V sub(V o) {
            return new V(this.x - o.x, this.y - o.y, this.z - o.z);
        }

        public V mul(double k) {
            return new V(this.x * k, this.y * k, this.z * k);
        }

        public double dot(V o) {
            return this.x * o.x + this.y * o.y + this.z * o.z;
        }

        public V cross(V o) {
            return new V(this.y * o.z - this.z * o.y, this.z * o.x - this.x * o.z, this.x * o.y - this.y * o.x);
        }

        public double len() {
            return Math.sqrt(this.dot(this));
        }

        /** The unit vector; a zero vector is returned as it is rather than divided by zero. */
        public V norm() {
            final double l = this.len();
            return l < 1e-300 ? this : this.mul(1.0 / l);
        }

        public V lerp(V o, double k) {
            return this.add(o.sub(this).mul(k));
        }

        /** As a uniform value. */
        public float[] f() {
            return new float[] {(float) this.x, (float) this.y, (float) this.z};
        }

        static V of(SpaceBodies.Vec v) {
            return new V(v.x, v.y, v.z);
        }
    }

    public static final V V0 = new V(0, 0, 0);

    // ---- Earth frame, in Earth radii, the site turned to the top ----
    /** The site's normal: the climb goes out along it. */
    public static final V L = V.of(SpaceBodies.up);
    /** Horizontal at the site, to the east. */
    public static final V ASIDE = V.of(SpaceBodies.xAxis);
    /** Horizontal at the site, to the north: the up of the cameras that look down on the site. */
    public static final V NU = V.of(SpaceBodies.negZ);
    public static final V[] EARTH_AXES = {
            V.of(SpaceBodies.earthAxes[0]), V.of(SpaceBodies.earthAxes[1]), V.of(SpaceBodies.earthAxes[2])};
    public static final V SUN_DIR = V.of(SpaceBodies.sunDir);
    /** The Moon's centre. */
    public static final V MOON_E = V.of(SpaceBodies.moonPos);

    // ---- Sol frame, in AU, the Sun at the origin ----
    public static final V EARTH_S = V.of(SpaceBodies.earthPos);
    public static final V ECLIPTIC_N = V.of(SpaceBodies.eclipticNormal);
    public static final V SATURN_POLE = V.of(SpaceBodies.saturnPole);
    /** {name, distance AU, radius km, angle in the ecliptic}, Mercury to Neptune. */
    public static final Object[][] PLANETS = SpaceBodies.planetData;
    /** Planet centres in PLANETS' order; index 4 is Jupiter. */
    public static final V[] PLANET_S = new V[SpaceBodies.planetPositions.length];

    static {
        for (int i = 0; i < PLANET_S.length; i++) PLANET_S[i] = V.of(SpaceBodies.planetPositions[i]);
    }

    // ---- galactic frame, in thousands of light years, the core at the origin ----
    public static final V GALAXY_N = V.of(SpaceBodies.galaxyNorth);
    public static final V TO_CENTRE = V.of(SpaceBodies.toCentre);
    public static final V SUN_G = V.of(SpaceBodies.sunGalactic);

    /** Shader sampler name to texture spec (several files joined by '+'). */
    public static final Map<String, String> SAMPLERS = Collections.unmodifiableMap(SpaceBodies.textures);

    public static double clamp(double x) {
        return Math.max(0.0, Math.min(1.0, x));
    }

    public static float clampF(float x, float lo, float hi) {
        return Math.max(lo, Math.min(hi, x));
    }

    public static double lerp(double a, double b, double k) {
        return a + (b - a) * k;
    }

    /** Base-10 logarithm: the film's distances are keyed in decades. */
    public static double log(double x) {
        return Math.log10(x);
    }

    /** Monotone cubic interpolation of {@code vals} over the increasing {@code keys}; the ends are held. */
    public static double pchip(double t, double[] keys, double[] vals) {
        return SpaceBodies.hermite(t, keys, vals);
    }

    /** Spherical interpolation between two unit vectors. */
    public static V slerp(V a, V b, double k) {
        final double dot = Math.max(-1.0, Math.min(1.0, a.dot(b)));
        final V perp = b.sub(a.mul(dot));
        // Parallel or opposite vectors give no plane to turn in.
        if (perp.len() < 1e-9) return a;
        final double angle = Math.acos(dot) * k;
        return a.mul(Math.cos(angle)).add(perp.norm().mul(Math.sin(angle)));
    }

    /** Smoothstep of the clamped input. */
    public static double smooth(double x) {
        final double c = clamp(x);
        return c * c * (3.0 - 2.0 * c);
    }

    public static float smoothF(float x) {
        return (float) smooth(x);
    }

    /** Rises smoothly over a..b, holds, and falls over c..d; a zero-length edge is a step. */
    public static float window(float x, float a, float b, float c, float d) {
        return smoothF((x - a) / Math.max(b - a, 0.001f)) * (1f - smoothF((x - c) / Math.max(d - c, 0.001f)));
    }
}
