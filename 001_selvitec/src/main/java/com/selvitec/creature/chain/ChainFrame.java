package com.selvitec.creature.chain;

/**
 * Moves chain joints between a creature's model space (turned with its body) and world space,
 * and blends animated with simulated joints.
 */
public final class ChainFrame {
    private ChainFrame() {}

    /** Writes the model-space point turned by the body yaw and moved to the origin at out[off]. */
    public static void toWorld(double[] out, int off, double x, double y, double z,
                               double ox, double oy, double oz, double cosY, double sinY) {
        out[off] = ox + x * cosY - z * sinY;
        out[off + 1] = oy + y;
        out[off + 2] = oz + x * sinY + z * cosY;
    }

    /** The inverse of {@link #toWorld}: a world point back in model space. */
    public static void toModel(double[] out, int off, double x, double y, double z,
                               double ox, double oy, double oz, double cosY, double sinY) {
        double dx = x - ox, dz = z - oz;
        out[off] = dx * cosY + dz * sinY;
        out[off + 1] = y - oy;
        out[off + 2] = -dx * sinY + dz * cosY;
    }

    /** {@code alpha} 0 keeps the animated value, 1 takes the simulated one. */
    public static double blend(double animated, double simulated, float alpha) {
        return animated + (simulated - animated) * alpha;
    }
}
