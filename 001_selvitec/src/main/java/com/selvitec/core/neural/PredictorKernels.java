package com.selvitec.core.neural;

import com.selvitec.core.natives.SelvitecMemoryArena;
import com.selvitec.core.vector.SelvitecSimd;

/**
 * Predictor selection through {@link SelvitecSimd}: the SIMD kernel, probed
 * with {@link #agree} against the scalar reference, or the scalar kernel
 * {@link ScalarPredictorKernel}.
 */
public final class PredictorKernels {

    /** The SIMD kernel, looked up by name. */
    static final String SIMD_CLASS = "com.selvitec.core.neural.SimdPredictorKernel";

    /**
     * Chosen once, when this class initializes, and the same kernel is returned for the life of
     * the class.
     */
    private static final PredictorKernel SELECTED =
            SelvitecSimd.select(
                    "sub-tick predictor",
                    PredictorKernel.class,
                    ScalarPredictorKernel.INSTANCE,
                    SIMD_CLASS,
                    PredictorKernels::agree);

    private PredictorKernels() {}

    /** The selected backend. */
    public static PredictorKernel selected() {
        return SELECTED;
    }

    /** The scalar reference, always available. */
    public static PredictorKernel scalar() {
        return ScalarPredictorKernel.INSTANCE;
    }

    /** The SIMD kernel, or {@code null} where it cannot be loaded. */
    public static PredictorKernel simdOrNull() {
        return SelvitecSimd.load("sub-tick predictor", PredictorKernel.class, SIMD_CLASS);
    }

    /**
     * <b>The probe:</b> drives the reference and the candidate side by side
     * over the same inputs and reports whether their whole states stay
     * bitwise equal after every step.
     */
    static boolean agree(PredictorKernel reference, PredictorKernel candidate) {
        // Enough lanes for three full candidate widths plus a remainder, and never fewer than 37.
        // For example, 8 lanes give 37 and 16 lanes give 53.
        int n = Math.max(4 * 9 + 1, 3 * candidate.lanes() + 5);
        // Twenty-four steps cover the resets at steps 0 and 11 and carry ages past AGE_FULL.
        int steps = 24;
        PredictorConfig cfg = PredictorConfig.defaults(n);
        try (SelvitecMemoryArena arena = SelvitecMemoryArena.open(
                "selvitec-predictor-probe", 2L * PredictorState.bytes(n))) {
            PredictorState a = PredictorState.allocate(arena, n);
            PredictorState b = PredictorState.allocate(arena, n);
            for (int step = 0; step < steps; step++) {
                drive(a, n, step);
                drive(b, n, step);
                reference.step(a, n, cfg);
                candidate.step(b, n, cfg);
                // Compared after every step, so a divergence is caught where it first appears.
                if (!a.sameBits(b)) {
                    return false;
                }
            }
            return true;
        }
    }

    /** One deterministic candle of input — same step, same input, everywhere. */
    static void drive(PredictorState s, int n, int step) {
        // The seed depends only on step, so both states and every run see identical inputs.
        int state = 0x4841_4c49 + step * 7919;
        for (int i = 0; i < n; i++) {
            // Step 0 resets every lane, so both states start from the same prior, c1 = 1 and c2 =
            // 0.
            float code = step == 0
                            || ((i % 5 == 0) && step == 11)    // every fifth lane resets mid-run
                    ? PredictorState.CODE_RESET
                    : (i + step) % 7 == 0
                            ? PredictorState.CODE_IDLE
                            : PredictorState.CODE_UPDATE;
            s.code.set(i, code);
            // A linear congruential step with int wraparound. Bits 8..23 are scaled to [-2, 2], so
            // 0 gives -2 and 65535 gives 2.
            state = state * 1103515245 + 12345;
            s.dx.set(i, ((state >>> 8) & 0xffff) / 65535f * 4f - 2f);
            state = state * 1103515245 + 12345;
            s.dy.set(i, ((state >>> 8) & 0xffff) / 65535f * 4f - 2f);
            state = state * 1103515245 + 12345;
            s.dz.set(i, ((state >>> 8) & 0xffff) / 65535f * 4f - 2f);
        }
    }
}
