/*
 * Same three kernels on FloatVector lanes: each method loads full vectors from the input segments,
 * evaluates the scalar expression with the same operation order, stores the result to out, and
 * then hands the indices that do not fill a vector to the matching ScalarVectorKernel range loop.
 * The lane count comes from the preferred species fixed at class initialisation, so it depends on
 * the machine.
 */
package com.selvitec.core.vector;

import java.lang.foreign.MemorySegment;
import java.nio.ByteOrder;

import jdk.incubator.vector.FloatVector;
import jdk.incubator.vector.VectorSpecies;

/**
 * {@link FloatVector} implementations of the kernels, written exactly as the scalar
 * expressions so both round identically (no fused multiply-add anywhere — a fused
 * {@code a*x + y} rounds once where the scalar expression rounds twice).
 *
 * <p>The main loop covers {@link VectorSpecies#loopBound}; the scalar tail finishes the rest.
 */
public final class SimdVectorKernel implements SelvitecVectorKernel {

    /**
     * On a CPU with 256-bit vectors this is 8 floats per operation; lanes() reports the same
     * value.
     */
    private static final VectorSpecies<Float> SPECIES = FloatVector.SPECIES_PREFERRED;
    /**
     * Native order matches ValueLayout.JAVA_FLOAT used by the scalar loops, so both kernels
     * interpret the same bytes.
     */
    private static final ByteOrder ORDER = ByteOrder.nativeOrder();

    @Override
    public String name() {
        return "simd";
    }

    @Override
    public int lanes() {
        return SPECIES.length();
    }

    @Override
    public void axpy(float a, MemorySegment x, MemorySegment y, MemorySegment out, int length) {
        int lanes = SPECIES.length();
        // loopBound rounds length down to a multiple of lanes: a length of 67 with 8 lanes gives
        // 64, and elements 64 to 66 go to the tail.
        int bound = SPECIES.loopBound(length);
        for (int i = 0; i < bound; i += lanes) {
            long o = (long) i << 2;
            FloatVector vx = FloatVector.fromMemorySegment(SPECIES, x, o, ORDER);
            FloatVector vy = FloatVector.fromMemorySegment(SPECIES, y, o, ORDER);
            // Uses a separate mul and add, not a fused multiply-add, so each element is rounded
            // twice, exactly like the scalar a*x + y.
            vx.mul(a).add(vy).intoMemorySegment(out, o, ORDER);
        }
        // When length is a multiple of lanes, the range is empty and the scalar loop does nothing.
        ScalarVectorKernel.axpyRange(a, x, y, out, Math.max(bound, 0), length);
    }

    @Override
    public void lerp(MemorySegment x, MemorySegment y, float t, MemorySegment out, int length) {
        int lanes = SPECIES.length();
        int bound = SPECIES.loopBound(length);
        for (int i = 0; i < bound; i += lanes) {
            long o = (long) i << 2;
            FloatVector vx = FloatVector.fromMemorySegment(SPECIES, x, o, ORDER);
            FloatVector vy = FloatVector.fromMemorySegment(SPECIES, y, o, ORDER);
            // Same order of operations as lerpRange: subtract, multiply by t, then add x.
            vx.add(vy.sub(vx).mul(t)).intoMemorySegment(out, o, ORDER);
        }
        ScalarVectorKernel.lerpRange(x, y, t, out, Math.max(bound, 0), length);
    }

    @Override
    public void clamp(MemorySegment x, float lo, float hi, MemorySegment out, int length) {
        int lanes = SPECIES.length();
        int bound = SPECIES.loopBound(length);
        for (int i = 0; i < bound; i += lanes) {
            long o = (long) i << 2;
            FloatVector vx = FloatVector.fromMemorySegment(SPECIES, x, o, ORDER);
            // Max before min, as in clampRange, so the lo > hi case also resolves to hi here.
            vx.max(lo).min(hi).intoMemorySegment(out, o, ORDER);
        }
        ScalarVectorKernel.clampRange(x, lo, hi, out, Math.max(bound, 0), length);
    }
}
