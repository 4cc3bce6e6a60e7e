package com.selvitec.client.fx;

/**
 * The Tesseract's engine as the film shows it: a hypercube turning in four dimensions, projected to three, in
 * engine-local units that {@link TesseractPath#engineSphere} places and scales. Eight stars burn at the centres of
 * its eight cubic cells; the HUD names them.
 */
final class TesseractEngine {
    private TesseractEngine() {
    }

    /** Per HUD star, the share of its projected radius that its code ring marks. */
    static final float[] STAR_CODE_FRACTION = {0.92f, 0.88f, 0.74f, 0.72f, 0.80f, 0.62f, 0.60f, 0.90f};
    /** HUD star order to cell: the cells on the near side of each axis first, then the far ones. */
    private static final int[] STAR_CELL = {0, 2, 4, 6, 1, 3, 5, 7};
    /** The 32 edges, as pairs of corners that differ in exactly one coordinate. */
    private static final int[][] EDGES = edges();

    private static int[][] edges() {
        final int[][] out = new int[32][];
        int n = 0;
        for (int a = 0; a < 16; a++) {
            for (int bit = 1; bit < 16; bit <<= 1) if ((a & bit) == 0) out[n++] = new int[] {a, a | bit};
        }
        return out;
    }

    /** The engine's rotation at film time ct: it turns like the Tesseract's lattice. */
    private static double[] angles(float ct) {
        return TesseractFx.spin(ct);
    }

    /** Corner {@code index} (0..15) at film time ct: {x, y, z, w}. */
    static double[] corner(int index, float ct) {
        return TesseractPath.corner(index, angles(ct));
    }

    /** The cell whose star is the HUD's star {@code i}. */
    static int starIndex(int i) {
        return STAR_CELL[i];
    }

    /**
     * The star at the centre of cell {@code cell} (axis {@code cell / 2}, on its negative side for even cells):
     * {x, y, z, radius, w, perspective, axis, side, a0, a1, a2, a3, hidden}, where hidden runs from 0 for a star on
     * the near side in w to 1 on the far side.
     */
    static double[] starRecord(int cell, float ct) {
        final double[] a = angles(ct);
        final int axis = cell / 2;
        final double side = (cell & 1) == 0 ? -1 : 1;
        // The same rotations and projection as the corners (TesseractPath.corner), applied to the cell's centre.
        final double[] v = new double[4];
        v[axis] = side;
        double c = Math.cos(a[0]), s = Math.sin(a[0]);
        final double x1 = v[0] * c - v[3] * s, w1 = v[0] * s + v[3] * c;
        c = Math.cos(a[1]);
        s = Math.sin(a[1]);
        final double y1 = v[1] * c - w1 * s, w2 = v[1] * s + w1 * c;
        c = Math.cos(a[2]);
        s = Math.sin(a[2]);
        final double z1 = v[2] * c - w2 * s, w3 = v[2] * s + w2 * c;
        final double f = 3.2 / (3.2 - w3);
        final double x2 = x1 * f * 1.1, y2 = y1 * f * 1.1, z2 = z1 * f * 1.1;
        c = Math.cos(a[3]);
        s = Math.sin(a[3]);
        // A star's radius is a third of its cell's half-width, grown by the same perspective.
        return new double[] {x2 * c - z2 * s, y2, x2 * s + z2 * c, 0.35 * f * 1.1, w3, f, axis, side,
                a[0], a[1], a[2], a[3], (1.0 - w3) / 2.0};
    }

    /** Fills 48 vec4s: the 16 corners {x, y, z, w}, then the 32 edges {corner a, corner b, glow, axis}. */
    static void write(float ct, float[] out) {
        final double[][] corners = new double[16][];
        for (int i = 0; i < 16; i++) {
            corners[i] = corner(i, ct);
            for (int k = 0; k < 4; k++) out[i * 4 + k] = (float) corners[i][k];
        }
        for (int e = 0; e < EDGES.length; e++) {
            final int a = EDGES[e][0], b = EDGES[e][1];
            final int o = (16 + e) * 4;
            out[o] = a;
            out[o + 1] = b;
            // Edges nearer in w glow brighter, as the near corners are drawn larger.
            out[o + 2] = (float) ((corners[a][3] + corners[b][3] + 4.0) / 8.0);
            out[o + 3] = Integer.numberOfTrailingZeros(a ^ b);
        }
    }
}
