package com.selvitec.core.neural;

import com.selvitec.core.natives.FloatSlab;
import com.selvitec.core.natives.SelvitecMemoryArena;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * Predictor state: one arena slab per field, one lane per neuron.
 *
 * <p>Per neuron:</p>
 * <pre>
 *   code       0 idle / 1 update / 2 reset
 *   age        updates seen, capped at AGE_FULL
 *   dx,dy,dz   the measured step (input)
 *   hx,hy,hz   the previous step
 *   ax,ay,az   acceleration = d - h
 *   jx,jy,jz   jerk = new acceleration - previous acceleration
 *   c1,c2      adaptive weights on acceleration and jerk
 *   qx,qy,qz   projection of the next step
 * </pre>
 */
public final class PredictorState {

    public static final float CODE_IDLE = 0f;
    public static final float CODE_UPDATE = 1f;
    public static final float CODE_RESET = 2f;

    /** Number of slabs. */
    static final int SLABS = 19;

    /** Lanes per block of the reusable {@code float[SLABS][WINDOW]} working window. */
    static final int WINDOW = 128;

    /**
     * These indices are both window rows and positions in segments. They must match the order of
     * slabs(), since segments[k] is taken from slabs()[k].
     */
    static final int CODE = 0;
    static final int AGE = 1;
    static final int DX = 2;
    static final int DY = 3;
    static final int DZ = 4;
    static final int HX = 5;
    static final int HY = 6;
    static final int HZ = 7;
    static final int AX = 8;
    static final int AY = 9;
    static final int AZ = 10;
    static final int JX = 11;
    static final int JY = 12;
    static final int JZ = 13;
    static final int C1 = 14;
    static final int C2 = 15;
    static final int QX = 16;
    static final int QY = 17;
    static final int QZ = 18;

    /**
     * Floats are 4 bytes, so byte offsets below are lane << 2.
     */
    private static final ValueLayout.OfFloat F = ValueLayout.JAVA_FLOAT;

    final int capacity;

    final FloatSlab code;
    final FloatSlab age;
    final FloatSlab dx;
    final FloatSlab dy;
    final FloatSlab dz;
    final FloatSlab hx;
    final FloatSlab hy;
    final FloatSlab hz;
    final FloatSlab ax;
    final FloatSlab ay;
    final FloatSlab az;
    final FloatSlab jx;
    final FloatSlab jy;
    final FloatSlab jz;
    final FloatSlab c1;
    final FloatSlab c2;
    final FloatSlab qx;
    final FloatSlab qy;
    final FloatSlab qz;

    /** The same slabs by index, for the bulk moves. */
    private final MemorySegment[] segments;

    /** The working window, allocated once. */
    private final float[][] window;

    /**
     * Carves 19 slabs in order, so the arena needs bytes(capacity) free. If it runs out partway,
     * SelvitecArenaException is thrown and the slabs already carved stay used in the arena.
     */
    private PredictorState(SelvitecMemoryArena arena, int capacity) {
        this.capacity = capacity;
        this.code = arena.floats(capacity);
        this.age = arena.floats(capacity);
        this.dx = arena.floats(capacity);
        this.dy = arena.floats(capacity);
        this.dz = arena.floats(capacity);
        this.hx = arena.floats(capacity);
        this.hy = arena.floats(capacity);
        this.hz = arena.floats(capacity);
        this.ax = arena.floats(capacity);
        this.ay = arena.floats(capacity);
        this.az = arena.floats(capacity);
        this.jx = arena.floats(capacity);
        this.jy = arena.floats(capacity);
        this.jz = arena.floats(capacity);
        this.c1 = arena.floats(capacity);
        this.c2 = arena.floats(capacity);
        this.qx = arena.floats(capacity);
        this.qy = arena.floats(capacity);
        this.qz = arena.floats(capacity);
        FloatSlab[] all = slabs();
        this.segments = new MemorySegment[SLABS];
        for (int k = 0; k < SLABS; k++) {
            segments[k] = all[k].segment();
        }
        // The window is sized by WINDOW, not by capacity. It is reused on every step, so a state
        // must not be stepped from two threads at once.
        this.window = new float[SLABS][WINDOW];
    }

    static PredictorState allocate(SelvitecMemoryArena arena, int capacity) {
        return new PredictorState(arena, capacity);
    }

    static long bytes(int capacity) {
        // For example, capacity 37 is 148 bytes per slab, rounded to 192, which gives 19 * 192 =
        // 3648.
        return (long) SLABS * SelvitecMemoryArena.bytesFor(capacity, Float.BYTES);
    }

    /**
     * The order must match the index constants, because the constructor builds segments from it.
     */
    FloatSlab[] slabs() {
        return new FloatSlab[] {
                code, age, dx, dy, dz, hx, hy, hz, ax, ay, az,
                jx, jy, jz, c1, c2, qx, qy, qz
        };
    }

    /**
     * One candle step, whole state: runs the kernel over the first {@code n}
     * lanes in {@link #WINDOW}-sized blocks, copying each block that is not
     * all idle into the window and the slabs the kernel updates back out.
     */
    void step(PredictorKernel kernel, int n, PredictorConfig cfg) {
        MemorySegment[] slab = segments;
        float[][] w = window;
        float[] codeLocal = w[CODE];
        for (int from = 0; from < n; from += WINDOW) {
            // The last block may be partial: n = 300 runs as blocks of 128, 128 and 44.
            int m = Math.min(WINDOW, n - from);
            long b = (long) from << 2;
            // Only the code row is copied first, so an all-idle block is found before paying for
            // the other 18 copies.
            MemorySegment.copy(slab[CODE], F, b, codeLocal, 0, m);
            // A block of idle lanes has nothing to update, so it is skipped.
            boolean idle = true;
            for (int i = 0; i < m; i++) {
                if (codeLocal[i] != CODE_IDLE) {
                    idle = false;
                    break;
                }
            }
            if (idle) {
                // A skipped block leaves every slab unchanged, and its codes are already idle.
                continue;
            }
            // Starts at 1 because the code row is already in the window.
            for (int k = 1; k < SLABS; k++) {
                MemorySegment.copy(slab[k], F, b, w[k], 0, m);
            }
            // The kernel must only touch lanes [0, m). Rows past m still hold values from an
            // earlier block.
            kernel.block(w, m, cfg);
            // Codes come back as the kernel left them; the dx, dy, dz inputs
            // are not written back.
            MemorySegment.copy(codeLocal, 0, slab[CODE], F, b, m);
            MemorySegment.copy(w[AGE], 0, slab[AGE], F, b, m);
            // Starts at HX, so DX, DY and DZ (2..4) are skipped. This relies on the index order
            // above.
            for (int k = HX; k < SLABS; k++) {
                MemorySegment.copy(w[k], 0, slab[k], F, b, m);
            }
        }
    }

    /**
     * Copies lanes {@code [from, from+n)} of every slab into lanes
     * {@code [to, to+n)} of {@code twin}, one {@link MemorySegment#copy} per
     * slab.
     */
    void copyLanes(int from, PredictorState twin, int to, int n) {
        // No check beyond MemorySegment.copy's own, which throws IndexOutOfBoundsException if
        // either range runs past capacity.
        long bytes = (long) n << 2;
        for (int k = 0; k < SLABS; k++) {
            MemorySegment.copy(
                    segments[k], (long) from << 2,
                    twin.segments[k], (long) to << 2,
                    bytes);
        }
    }

    /**
     * Whether lanes {@code [from, from+n)} of every slab match lanes
     * {@code [to, to+n)} of {@code twin} bit for bit.
     */
    boolean sameLanes(int from, PredictorState twin, int to, int n) {
        long bytes = (long) n << 2;
        long mine = (long) from << 2;
        long theirs = (long) to << 2;
        for (int k = 0; k < SLABS; k++) {
            // mismatch returns -1 only when the ranges are equal byte for byte, so -0f against 0f
            // or different NaN bit patterns count as differences.
            if (MemorySegment.mismatch(
                            segments[k], mine, mine + bytes,
                            twin.segments[k], theirs, theirs + bytes)
                    != -1L) {
                return false;
            }
        }
        return true;
    }

    /** Full-state bit equality — the probe's oracle. */
    boolean sameBits(PredictorState twin) {
        // Capacity is compared first, so sameLanes never reads past the smaller state.
        return capacity == twin.capacity && sameLanes(0, twin, 0, capacity);
    }
}
