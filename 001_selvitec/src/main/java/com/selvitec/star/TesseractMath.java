package com.selvitec.star;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure math for the Tesseract star effect: no Minecraft types, only seeds,
 * sizes and ticks.
 */
public final class TesseractMath {

    private TesseractMath() {}

    public static final int DURATION = 682;
    public static final int START = 474;
    public static final int RING_STEP = 20;
    public static final int LIFT_TICK = 462;
    public static final int WAVE_OFFSET = 8;
    public static final int WAVES = 4;
    public static final int LATTICE_TICK = 562;
    public static final int RELEASE_TICK = 582;
    public static final int HARD_STOP = 6682;

    public static final int FAST_LEAD = 30;

    /** Most frames placed per cell. */
    public static final int MAX_FRAMES = 48;
    public static final int STARTS_PER_TICK = 3;
    /**
     * Time budgets in nanoseconds: 20 ms, 25 ms and 1.5 ms.
     */
    public static final long APPLY_NANOS = 20_000_000L;
    public static final long CHUNK_NANOS = 25_000_000L;
    public static final long WORK_BUDGET = 1_500_000L;
    public static final double LATTICE_INNER = 13.0;
    public static final double LATTICE_OUTER = 6.0;
    public static final int CELLS = 8 * 8;

    /** Scale from the slider value. */
    public static double scaleOf(float slider) {
        // A slider of 0.4 gives scale 1.0, and 0.8 gives 2.0.
        return slider / 0.4F;
    }

    /** Cage side in blocks: a multiple of 8 (at least 16), or a multiple of 128 once that large. */
    public static int cageSide(double scale) {
        // Scale 0.3 gives 80. Scale 1 gives 256, which is then recomputed as 128 * round(2). Scale
        // 0.7 gives 176, which then becomes 128.
        long raw = Math.max(16L, 8 * Math.round(32 * scale));
        return raw < 128L ? (int) raw : 128 * (int) Math.round(2 * scale);
    }

    /** Side of one cell of the 8 × 8 grid. */
    public static int cellSide(double scale) {
        return cageSide(scale) / 8;
    }

    /** Ticket radius in chunks covering the cage, at most 32. */
    public static int ticketRadius(int side) {
        // Side 256 gives (184.32 + 32) / 16 = 13.52, which rounds up to 14.
        return Math.min(32, (int) Math.ceil((0.72 * side + 32.0) / 16.0));
    }

    /** Origin for a cage of `size` around c: the nearest chunk boundary minus half the cage. */
    public static int originCoord(double c, int size) {
        // Adding 8 before floorDiv rounds c to the nearest multiple of 16. c = 23.7 with size 256
        // gives 16 - 128 = -112.
        return 16 * Math.floorDiv((int) Math.floor(c) + 8, 16) - size / 2;
    }

    /** Cage floor one cell below y, kept above the world bottom. */
    public static int cageFloor(int y, double scale, int minY) {
        return Math.max(y - 1 - cellSide(scale), minY + 1);
    }

    /** Scale clamped to [0.5, 2.0]. */
    public static double clampScale(double scale) {
        return Math.max(0.5, Math.min(2.0, scale));
    }

    /**
     * Ring of a cage column: Chebyshev distance from the 8x8 centre.
     */
    public static int ring(int lx, int lz) {
        // lx and lz run 0..7, so each offset is 0.5..3.5 and the ring is 0..3.
        return (int) Math.floor(Math.max(Math.abs(lx - 3.5), Math.abs(lz - 3.5)));
    }

    /** Start tick of every cell; ring k starts RING_STEP ticks after ring k-1. */
    public static int[] startTicks() {
        int[] table = new int[CELLS];
        // Order within a ring follows the x/z scan order.
        int[] seen = new int[4];
        for (int z = 0; z < 8; z++) {
            for (int x = 0; x < 8; x++) {
                int ring = ring(x, z);
                int ord = seen[ring]++;
                // Rings hold 4, 12, 20 and 28 cells. Rings 2 and 3 start two cells per tick, so
                // ring 3's last cell starts 13 ticks late. Cell (0,0) starts at 474 + 60 = 534.
                table[z * 8 + x] = START + RING_STEP * ring + (ring < 2 ? ord : ord / 2);
            }
        }
        return table;
    }

    /** Tick of ring k's wave, WAVE_OFFSET after the ring starts. */
    public static int waveTick(int k) {
        return START + RING_STEP * k + WAVE_OFFSET;
    }

    // ── seeded rolls ──────────────────

    public static double unit(long seed, int x, int z) {
        return StarHash.unit(seed, x, z);
    }

    /** Shape of a cell: 0 (42%), 1 (20%), 2 (18%) or 3 (20%). */
    public static int shape(long seed, int lx, int lz) {
        // Each roll uses its own coordinate mix so that shape, lift and frames stay uncorrelated.
        double roll = unit(seed, 7 * lx + 3, 13 * lz + 5);
        return roll < 0.42 ? 0 : roll < 0.62 ? 1 : roll < 0.80 ? 2 : 3;
    }

    /** Per-cell lift height in blocks, 90 to 249 times the scale. */
    public static int lift(long seed, int lx, int lz, double scale) {
        // At scale 1, a roll of 0.5 gives 170.
        return (int) Math.round(scale * (90 + (int) (160 * unit(seed, 5 * lz - 1, 11 * lx + 9))));
    }

    /**
     * Floor of a cell: inner rings sit deeper below bottomY, never below
     * minY + 4 (or bottomY, if that is lower).
     */
    public static int cellFloor(int bottomY, int lx, int lz, double scale, int minY) {
        // At scale 1, ring 0 sinks 80 blocks and ring 3 sinks 20.
        int depth = (4 - ring(lx, lz)) * (int) Math.round(20 * scale);
        return Math.max(bottomY - depth, Math.min(bottomY, minY + 4));
    }

    /**
     * Base Y of the lifted body and how many of its rows fit, kept below
     * maxY - 2. With too little room the base is lowered and the row count cut.
     */
    public static int[] liftBase(long seed, int lx, int lz, double scale,
                                 int bottomY, int tall, int maxY) {
        int cell = cellSide(scale);
        // room is the lift that still leaves the whole body below maxY - 2.
        int room = maxY - 2 - bottomY - tall;
        int minLift = cell + (int) Math.round(40 * scale);
        if (room >= minLift) {
            int y0 = bottomY + clamp(lift(seed, lx, lz, scale), minLift, room);
            return new int[]{y0, tall};
        }
        int floorAt = Math.max(bottomY + room, bottomY + cell + 20);
        // The row count can drop to 0.
        return new int[]{floorAt, clamp(maxY - 2 - floorAt, 0, tall)};
    }

    /**
     * Frames for the body rows from yTopBody up to bodyTop: up to MAX_FRAMES
     * 16³ blocks picked by seed, each as {ox, oy, oz, x0, y0, z0, rot, layer},
     * placed around the cage below the world ceiling.
     */
    public static List<int[]> frames(long seed, int lx, int lz, int side,
                                     int bodyTop, int yTopBody, int x0, int z0, int roofY, int maxY) {
        List<int[]> out = new ArrayList<>();
        if (yTopBody >= bodyTop) return out;
        // Round up so a partial layer still gets frames. For example, 40 rows make 3 layers.
        int layers = (int) Math.ceil((bodyTop - yTopBody) / 16.0);
        List<double[]> keys = new ArrayList<>();
        for (int layer = 0; layer < layers; layer++) {
            for (int gx = 0; gx < 5; gx++) {
                for (int gz = 0; gz < 5; gz++) {
                    keys.add(new double[]{unit(seed, lx * 131 + 7 * gx + 977 * layer,
                            lz * 137 + 13 * gz + 31 * layer), gx, layer, gz});
                }
            }
        }
        // Sorting by roll and taking the lowest picks a seeded subset of the 25 squares per layer.
        keys.sort((p, q) -> Double.compare(p[0], q[0]));

        int count = Math.min(MAX_FRAMES, keys.size());
        // At least 1, so the modulo below never divides by zero.
        int span = Math.max(1, maxY - roofY - 34);
        for (int q = 0; q < count; q++) {
            double[] k = keys.get(q);
            int gx = (int) k[1], layer = (int) k[2], gz = (int) k[3];
            int n = layer * 4099 + gx * 61 + gz;
            int ccx = x0 + side / 2, ccz = z0 + side / 2;
            int xc = 16 * gx + 8 - side / 2, zc = 16 * gz + 8 - side / 2;
            // A square centred on the cage gives no direction, so it gets a random angle.
            double theta = xc * xc + zc * zc < 1
                    ? unit(seed, n, 1) * 2 * Math.PI : Math.atan2(zc, xc);
            double ang = theta + (layer + 1) * 0.9 + (unit(seed, n, 2) - 0.5) * 0.6;
            double radius = 0.71 * side + 10 + 12 * layer + 14 * unit(seed, n, 3);
            int[] e = new int[8];
            e[0] = 16 * gx;                               // ox
            e[1] = yTopBody + 16 * layer;                 // oy
            e[2] = 16 * gz;                               // oz
            // A jitter of -5..5 blocks.
            e[3] = (int) Math.floor(ccx + Math.cos(ang) * radius - 8) + (int) (11 * unit(seed, n, 4)) - 5;
            // The cube spans e[4]..e[4]+15, so its top is at most maxY - 3.
            e[4] = maxY - 18 - (int) ((12.8 * layer + 32 * unit(seed, n, 6)) % span);
            e[5] = (int) Math.floor(ccz + Math.sin(ang) * radius - 8) + (int) (11 * unit(seed, n, 5)) - 5;
            e[6] = (int) (4 * unit(seed, n, 7));
            e[7] = layer;
            out.add(e);
        }
        return out;
    }

    /** Lattice hue 0..6 along the diagonal x + z. */
    public static int latticeHue(int x, int z, int hueSpan) {
        // With hueSpan 64, x + z = 64 gives 3, and 128 or more gives 6.
        return Math.min(6, 7 * (x + z) / (2 * hueSpan));
    }

    /** Key of the 16-block cell (x/16, y/16, z/16). */
    public static long cellKey(int x, int y, int z) {
        // Division truncates toward zero, so -15..15 all map to cell 0.
        return ((long) (x / 16) * 65536 + (y / 16)) * 65536 + (z / 16);
    }

    /** Hue 0..6 across the band yi - last .. yi + last. */
    public static int wireHue(int y, int yi, int last) {
        // With last 3, the band is 7 rows and y = yi gives hue 3.
        return clamp(7 * (y - yi + last) / (2 * last + 1), 0, 6);
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
