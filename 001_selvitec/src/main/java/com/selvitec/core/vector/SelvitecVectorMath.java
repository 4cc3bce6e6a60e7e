package com.selvitec.core.vector;

import com.selvitec.core.natives.FloatSlab;
import com.selvitec.core.natives.SelvitecMemoryArena;

import java.lang.foreign.MemorySegment;

/**
 * Vector-math operations on float slabs.
 *
 * <p>The contract is {@link SelvitecVectorKernel}: portable scalar implementations always work,
 * and SIMD implementations (behind the {@code jdk.incubator.vector} module) are swapped in
 * when the JVM can compile them — see {@link SelvitecSimd} for the selection rules, the
 * {@code -Dselvitec.kernel} property, and the agreement check run at start-up on this exact
 * machine. All kernels operate on the floats of a {@link FloatSlab}.
 */
public final class SelvitecVectorMath {

    /** The dynamically named SIMD class — see {@link SelvitecSimd#load} for why by string. */
    static final String SIMD_CLASS = "com.selvitec.core.vector.SimdVectorKernel";

    /**
     * Chosen once, during class initialisation, probe included. A later change to selvitec.kernel
     * does not change KERNEL.
     */
    private static final SelvitecVectorKernel KERNEL = SelvitecSimd.select(
        "vector math", SelvitecVectorKernel.class, ScalarVectorKernel.INSTANCE, SIMD_CLASS,
        SelvitecVectorMath::agree);

    private SelvitecVectorMath() {
    }

    /** The kernel in use — scalar or SIMD, decided by the selection described above. */
    public static SelvitecVectorKernel kernel() {
        return KERNEL;
    }

    /** The SIMD kernel when it loads on this JVM, else null; it is not checked against the scalar reference. */
    public static SelvitecVectorKernel simdOrNull() {
        // Re-reads the property and creates a fresh instance on each call.
        return SelvitecSimd.load("vector math", SelvitecVectorKernel.class, SIMD_CLASS);
    }

    /** {@code out[i] = a * x[i] + y[i]} — scale-and-add. */
    public static void axpy(float a, FloatSlab x, FloatSlab y, FloatSlab out) {
        KERNEL.axpy(a, x.segment(), y.segment(), out.segment(), sameLength(x, y, out));
    }

    /** {@code out[i] = x[i] + (y[i] - x[i]) * t} — linear interpolation between two slabs. */
    public static void lerp(FloatSlab x, FloatSlab y, float t, FloatSlab out) {
        KERNEL.lerp(x.segment(), y.segment(), t, out.segment(), sameLength(x, y, out));
    }

    /** {@code out[i] = min(max(x[i], lo), hi)} — range clamping of a signal slab. */
    public static void clamp(FloatSlab x, float lo, float hi, FloatSlab out) {
        // x is passed twice because clamp has one input; only out must match x's length.
        KERNEL.clamp(x.segment(), lo, hi, out.segment(), sameLength(x, x, out));
    }

    private static int sameLength(FloatSlab a, FloatSlab b, FloatSlab out) {
        int length = a.length();
        // All three slabs must have the same length. Zero passes, and the kernels then write
        // nothing.
        if (b.length() != length || out.length() != length) {
            throw new IllegalArgumentException(
                "slab lengths differ: " + length + ", " + b.length() + ", " + out.length());
        }
        return length;
    }

    /**
     * Runs every operation through both kernels on a deterministic input whose size leaves a
     * scalar tail after the full vector loop, and requires byte-identical output. Any
     * disagreement disqualifies SIMD on this machine.
     */
    static boolean agree(SelvitecVectorKernel scalar, SelvitecVectorKernel simd) {
        // At least 67 floats and at least three full vectors plus three. With 8 lanes, 67 gives 8
        // full vectors and a 3-float tail; with 32 lanes, 99 gives 3 vectors and a 3-float tail.
        int length = Math.max(67, simd.lanes() * 3 + 3);
        // try-with-resources closes the arena on every return path, including the early false
        // returns.
        try (SelvitecMemoryArena arena = SelvitecMemoryArena.open("selvitec-vector-probe",
                6L * SelvitecMemoryArena.bytesFor(length, Float.BYTES))) {
            FloatSlab x = arena.floats(length);
            FloatSlab y = arena.floats(length);
            FloatSlab reference = arena.floats(length);
            FloatSlab candidate = arena.floats(length);
            int seed = 0x4841_4C49;
            for (int i = 0; i < length; i++) {
                // A linear congruential step. int overflow wraps, so the sequence is the same on
                // every run.
                seed = seed * 1103515245 + 12345;
                // Bits 8–23 scaled to [0, 1], then mapped to x in [-32, 32]. That range lies on
                // both sides of the clamp bounds -5.5 and 9.25, so both clamp branches are
                // exercised.
                x.set(i, ((seed >>> 8) & 0xFFFF) / 65535.0f * 64.0f - 32.0f);
                seed = seed * 1103515245 + 12345;
                // y falls in [-3, 3].
                y.set(i, ((seed >>> 8) & 0xFFFF) / 65535.0f * 6.0f - 3.0f);
            }
            MemorySegment sx = x.segment();
            MemorySegment sy = y.segment();

            scalar.axpy(1.7f, sx, sy, reference.segment(), length);
            simd.axpy(1.7f, sx, sy, candidate.segment(), length);
            // -1 means every byte matches, so even the sign of zero and the NaN bit patterns must
            // agree.
            if (reference.segment().mismatch(candidate.segment()) != -1L) {
                return false;
            }

            // reference and candidate are reused. Each operation overwrites all length floats, so
            // earlier results cannot mask a difference.
            scalar.lerp(sx, sy, 0.37f, reference.segment(), length);
            simd.lerp(sx, sy, 0.37f, candidate.segment(), length);
            if (reference.segment().mismatch(candidate.segment()) != -1L) {
                return false;
            }

            scalar.clamp(sx, -5.5f, 9.25f, reference.segment(), length);
            simd.clamp(sx, -5.5f, 9.25f, candidate.segment(), length);
            return reference.segment().mismatch(candidate.segment()) == -1L;
        }
    }
}
