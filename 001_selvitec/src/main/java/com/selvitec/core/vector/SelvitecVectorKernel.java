package com.selvitec.core.vector;

import java.lang.foreign.MemorySegment;

/**
 * One implementation of the slab kernels: the scalar reference, or a SIMD
 * implementation chosen by {@link SelvitecSimd}.
 *
 * <p>Both implementations are meant to agree <em>bit for bit</em> on every input — the SIMD
 * kernels use no fused multiply-add, so the scalar expression {@code a*x + y} and the
 * vector {@code x*a + y} round identically. {@link SelvitecVectorMath} verifies the agreement
 * at start-up before it uses a SIMD kernel.
 *
 * <p>Every operation works on the first {@code length} floats of each segment.
 */
public interface SelvitecVectorKernel {

    /**
     * Short label; the two shown implementations answer "scalar" and "simd". Each segment passed
     * to the operations must hold at least length floats at four bytes each, or the accesses fall
     * outside the segment.
     */
    String name();

    /** Lanes per vector operation (1 for the scalar reference). */
    int lanes();

    /** {@code out[i] = a*x[i] + y[i]} (see {@link SelvitecVectorMath#axpy}). */
    void axpy(float a, MemorySegment x, MemorySegment y, MemorySegment out, int length);

    /** {@code out[i] = x[i] + (y[i] - x[i]) * t} (see {@link SelvitecVectorMath#lerp}). */
    void lerp(MemorySegment x, MemorySegment y, float t, MemorySegment out, int length);

    /** {@code out[i] = min(max(x[i], lo), hi)} (see {@link SelvitecVectorMath#clamp}). */
    void clamp(MemorySegment x, float lo, float hi, MemorySegment out, int length);
}
