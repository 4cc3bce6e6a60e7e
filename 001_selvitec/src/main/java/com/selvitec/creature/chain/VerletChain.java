package com.selvitec.creature.chain;

/**
 * A hanging chain of joints simulated with Verlet integration: the first joint is pinned to its
 * origin, the rest swing under gravity and damping, are pulled toward their animated origins
 * (less so down the chain) and keep the link lengths the origins give.
 */
public class VerletChain {
    private final int joints;
    private final float gravity;
    private final float damping;
    private final float attractStrength;
    private final float attractFalloff;
    private final int numUpdates;

    private final double[] origin;
    private final double[] pos;
    private final double[] prev;
    private boolean started;

    public VerletChain(int joints, float gravity, float damping, float attractStrength, float attractFalloff, int numUpdates) {
        this.joints = joints;
        this.gravity = gravity;
        this.damping = damping;
        this.attractStrength = attractStrength;
        this.attractFalloff = attractFalloff;
        this.numUpdates = Math.max(1, numUpdates);
        this.origin = new double[3 * joints];
        this.pos = new double[3 * joints];
        this.prev = new double[3 * joints];
    }

    /** Where joint {@code i} sits in the animation this frame. */
    public void setOrigin(int i, double x, double y, double z) {
        origin[3 * i] = x;
        origin[3 * i + 1] = y;
        origin[3 * i + 2] = z;
    }

    public boolean isStarted() {
        return started;
    }

    /** Puts every joint at rest on its origin. */
    public void start() {
        System.arraycopy(origin, 0, pos, 0, pos.length);
        System.arraycopy(origin, 0, prev, 0, prev.length);
        started = true;
    }

    /** Advances the chain by {@code dt} ticks, split into the configured number of steps. */
    public void step(float dt) {
        if (!started || dt <= 0) return;
        double h = dt / numUpdates;
        for (int u = 0; u < numUpdates; u++) {
            integrate(h);
            constrain();
        }
    }

    private void integrate(double h) {
        double pull = attractStrength;
        for (int i = 0; i < joints; i++) {
            int o = 3 * i;
            if (i == 0) {
                // The root follows the animation exactly.
                for (int k = 0; k < 3; k++) prev[o + k] = pos[o + k] = origin[o + k];
                continue;
            }
            for (int k = 0; k < 3; k++) {
                double p = pos[o + k];
                double v = (p - prev[o + k]) * (1.0 - damping);
                double a = (origin[o + k] - p) * pull;
                if (k == 1) a -= gravity;
                prev[o + k] = p;
                pos[o + k] = p + v + a * h * h;
            }
            pull *= attractFalloff;
        }
    }

    /** Moves each joint back to its link length from the one before it. */
    private void constrain() {
        for (int i = 1; i < joints; i++) {
            int a = 3 * (i - 1), b = 3 * i;
            double rest = dist(origin, a, origin, b);
            double dx = pos[b] - pos[a], dy = pos[b + 1] - pos[a + 1], dz = pos[b + 2] - pos[a + 2];
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d < 1.0E-9) continue;
            double s = rest / d;
            pos[b] = pos[a] + dx * s;
            pos[b + 1] = pos[a + 1] + dy * s;
            pos[b + 2] = pos[a + 2] + dz * s;
        }
    }

    private static double dist(double[] p, int a, double[] q, int b) {
        double dx = q[b] - p[a], dy = q[b + 1] - p[a + 1], dz = q[b + 2] - p[a + 2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double x(int i) { return pos[3 * i]; }
    public double y(int i) { return pos[3 * i + 1]; }
    public double z(int i) { return pos[3 * i + 2]; }
}
