/*
 * Two-layer structure: each public kernel method passes the whole range 0..length to a
 * package-private static loop over indices [from, to), and SimdVectorKernel reuses those same
 * loops for the leftover elements after its vector loop. The kernel keeps no state; element i is
 * read from and written to byte offset 4*i in each segment.
 */
package com.selvitec.core.vector;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * Portable reference implementations of the kernels: plain loops over the native segments,
 * no extra dependencies. Also the loop bodies reused by {@link SimdVectorKernel} for the
 * tail that does not fill a vector.
 */
public final class ScalarVectorKernel implements SelvitecVectorKernel {

    /**
     * The single shared instance, because the constructor is private; SelvitecVectorMath passes it
     * to the selection as the scalar reference.
     */
    public static final ScalarVectorKernel INSTANCE = new ScalarVectorKernel();

    private static final ValueLayout.OfFloat F = ValueLayout.JAVA_FLOAT;

    private ScalarVectorKernel() {
    }

    @Override
    public String name() {
        return "scalar";
    }

    @Override
    public int lanes() {
        return 1;
    }

    @Override
    public void axpy(float a, MemorySegment x, MemorySegment y, MemorySegment out, int length) {
        axpyRange(a, x, y, out, 0, length);
    }

    @Override
    public void lerp(MemorySegment x, MemorySegment y, float t, MemorySegment out, int length) {
        lerpRange(x, y, t, out, 0, length);
    }

    @Override
    public void clamp(MemorySegment x, float lo, float hi, MemorySegment out, int length) {
        clampRange(x, lo, hi, out, 0, length);
    }

    static void axpyRange(float a, MemorySegment x, MemorySegment y,
                          MemorySegment out, int from, int to) {
        for (int i = from; i < to; i++) {
            // Shifting left by 2 multiplies by Float.BYTES, so i=3 gives byte offset 12; the cast
            // to long comes before the shift so that large indices do not overflow int.
            long o = (long) i << 2;
            // Computed as a rounded multiply followed by a rounded add, which the SIMD kernel
            // repeats step for step to match bit for bit.
            out.set(F, o, a * x.get(F, o) + y.get(F, o));
        }
    }

    static void lerpRange(MemorySegment x, MemorySegment y, float t,
                          MemorySegment out, int from, int to) {
        for (int i = from; i < to; i++) {
            long o = (long) i << 2;
            float xv = x.get(F, o);
            // With x=2, y=6 and t=0.25 this gives 2 + 4*0.25 = 3; a t outside 0..1 extrapolates
            // beyond the two inputs.
            out.set(F, o, xv + (y.get(F, o) - xv) * t);
        }
    }

    static void clampRange(MemorySegment x, float lo, float hi,
                           MemorySegment out, int from, int to) {
        for (int i = from; i < to; i++) {
            long o = (long) i << 2;
            // The max is applied before the min, so when lo > hi every result is hi; with lo=-5.5
            // and hi=9.25, an input of 12 becomes 9.25.
            out.set(F, o, Math.min(Math.max(x.get(F, o), lo), hi));
        }
    }
}
