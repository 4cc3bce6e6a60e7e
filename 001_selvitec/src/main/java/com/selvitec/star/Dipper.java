package com.selvitec.star;

/**
 * The seven stars of the Big Dipper, flattened onto the ground around a
 * strike.
 *
 * <p>Crater sizes follow each star's visual magnitude, so brighter stars
 * carve larger craters.
 */
public final class Dipper {
    private Dipper() {
    }

    public static final int COUNT = 7;
    public static final String[] NAMES = {"DUBHE", "MERAK", "PHECDA", "MEGREZ",
            "ALIOTH", "MIZAR", "ALKAID"};
    public static final String[] GREEK = {"α", "β", "γ", "δ", "ε", "ζ", "η"};
    public static final int MEGREZ = 3;

    /**
     * Distance from Sol, in light years.
     */
    public static final double[] LY = {123, 79, 83, 81, 83, 83, 104};
    public static final double[] MAG = {1.79, 2.37, 2.44, 3.31, 1.77, 2.23, 1.86};

    /**
     * Right ascension, in hours.
     */
    static final double[] RA = {11.0621, 11.0307, 11.8972, 12.2571,
            12.9005, 13.3988, 13.7923};
    /**
     * Declination, in degrees.
     */
    static final double[] DEC = {61.7508, 56.3825, 53.6947, 57.0325,
            55.9598, 54.9254, 49.3133};

    /**
     * The constellation line, as pairs of indices into {@link #RA} {@link #DEC}.
     */
    public static final int[][] LINKS = {{0, 1}, {1, 2}, {2, 3}, {3, 0},
            {3, 4}, {4, 5}, {5, 6}};

    /**
     * Blocks per unit of crater size.
     */
    public static final double SCALE = 4.0;

    /**
     * Width of the flattened figure, in blocks.
     */
    public static final double SPAN = 1440;

    /**
     * Height above the workings, in blocks, that {@link #skyDir} lifts each
     * star to.
     */
    public static final double SKY = 3600;

    /**
     * Crater radius of star {@code i}, in blocks: larger for brighter stars.
     */
    public static double craterRadius(int i) {
        // Example: Alioth (MAG 1.77) gives (16 + 1.63 × 12) × 4 ≈ 142 blocks, and Megrez (3.31)
        // gives (16 + 0.09 × 12) × 4 ≈ 68. The radius stays positive while MAG is below about
        // 4.73.
        return (16 + (3.4 - MAG[i]) * 12) * SCALE;
    }

    /**
     * Depth of star {@code i}'s crater, in proportion to its radius.
     */
    public static double craterDepth(int i) {
        // Example: a radius of 142.24 gives a depth of 64.0.
        return craterRadius(i) * 0.45;
    }

    /**
     * {@link #RA}/{@link #DEC} flattened to tangent-plane coordinates, once.
     */
    private static final double[][] FLAT = flat();

    private static double[][] flat() {
        double ra0 = 0;
        double dec0 = 0;
        for (int i = 0; i < COUNT; i++) {
            // A plain average is enough because every RA lies between 11 and 14 hours, so none
            // wraps past 24.
            ra0 += RA[i] / COUNT;
            dec0 += DEC[i] / COUNT;
        }
        // Hours times 15 gives degrees.
        double a0 = Math.toRadians(ra0 * 15);
        double d0 = Math.toRadians(dec0);

        double[][] p = new double[COUNT][2];
        for (int i = 0; i < COUNT; i++) {
            double a = Math.toRadians(RA[i] * 15);
            double d = Math.toRadians(DEC[i]);
            // Gnomonic projection about the mean direction. cosc is the cosine of each star's
            // angle from the centre, and it stays near 1 for stars this close together.
            double cosc = Math.sin(d0) * Math.sin(d)
                    + Math.cos(d0) * Math.cos(d) * Math.cos(a - a0);
            double xi = Math.cos(d) * Math.sin(a - a0) / cosc;
            double eta = (Math.cos(d0) * Math.sin(d)
                    - Math.sin(d0) * Math.cos(d) * Math.cos(a - a0)) / cosc;
            // Both axes flipped.
            p[i][0] = -xi;
            p[i][1] = -eta;
        }

        // Turned so the line from Dubhe to Alkaid runs along +x.
        double ax = p[6][0] - p[0][0];
        double az = p[6][1] - p[0][1];
        // Dubhe (0) and Alkaid (6) set the axis, so both land at the same z after the turn.
        double turn = -Math.atan2(az, ax);
        double c = Math.cos(turn);
        double s = Math.sin(turn);
        // Sentinels far outside the unit-scale tangent coordinates.
        double minX = 1e9;
        double maxX = -1e9;
        for (double[] q : p) {
            double x = q[0] * c - q[1] * s;
            double z = q[0] * s + q[1] * c;
            q[0] = x;
            q[1] = z;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        // Megrez moved to the origin and the figure scaled to unit width.
        double w = maxX - minX;
        // Index 3 is MEGREZ, so Megrez sits at offset 0 from the target.
        double ox = p[3][0];
        double oz = p[3][1];
        for (double[] q : p) {
            // After this the figure's x extent is exactly 1, so node() spans SPAN = 1440 blocks.
            q[0] = (q[0] - ox) / w;
            q[1] = (q[1] - oz) / w;
        }
        return p;
    }

    /**
     * The angle that orients the figure by the caster's direction from the
     * target. Zero when the caster stands within a block of the target.
     */
    public static double turn(double casterX, double casterZ,
                              double targetX, double targetZ) {
        double hx = casterX - targetX;
        double hz = casterZ - targetZ;
        if (hx * hx + hz * hz < 1) {
            return 0;
        }
        // Measured from the target toward the caster, plus a quarter turn.
        return Math.atan2(hz, hx) + Math.PI / 2;
    }

    /**
     * Where star {@code i} falls, as an offset in blocks from the target.
     */
    public static double[] node(int i, double turn) {
        double c = Math.cos(turn);
        double s = Math.sin(turn);
        double x = FLAT[i][0] * SPAN;
        double z = FLAT[i][1] * SPAN;
        return new double[]{x * c - z * s, x * s + z * c};
    }

    /**
     * Unit vector from the workings out to star {@code i}, whose node is
     * lifted {@link #SKY} blocks up.
     */
    public static double[] skyDir(int i, double turn) {
        double[] n = node(i, turn);
        // Never zero, because SKY is positive.
        double l = Math.sqrt(n[0] * n[0] + SKY * SKY
                + n[1] * n[1]);
        return new double[]{n[0] / l, SKY / l, n[1] / l};
    }
}
