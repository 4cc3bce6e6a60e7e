package com.selvitec.core.neural;

/**
 * The sub-tick predictor: per lane, the measured step in, a projection of
 * the next step out.
 *
 * <p>Per lane, on an update:<pre>
 *   e   = d - q                    error of the last projection
 *   c1 += mu * (e . a) / |a|^2     only while |a|^2 is above the floor
 *   c2 += mu * (e . j) / |j|^2     only while |j|^2 is above the floor
 *   a'  = d - h                    new acceleration (once age >= 1)
 *   j'  = a' - a                   new jerk (once age >= 2)
 *   q   = d + c1 * a' + c2 * j'    next projection, per axis
 * </pre>
 * The floor is {@code max(RELATIVE_FLOOR * |h|^2, adaptFloor^2)}; weights clamp
 * to {@code weightLimit}, projections to {@code maxStep}. A reset clears the
 * lane and restores {@code c1 = 1, c2 = 0}.</p>
 *
 * <p>Implementations: {@link ScalarPredictorKernel}, always present, and a
 * SIMD kernel loaded by name; {@link PredictorKernels} owns selection and
 * only keeps a kernel that agrees bit for bit with the scalar one. The slab
 * layout ({@link PredictorState}) is part of the contract.</p>
 */
public interface PredictorKernel {

    /** Acceleration gain of the prior. */
    float PRIOR_ACCELERATION_GAIN = 1f;

    /** Jerk gain of the prior. */
    float PRIOR_JERK_GAIN = 0f;

    /** NLMS denominator floor, relative to the squared speed. */
    float RELATIVE_FLOOR = 1e-8f;

    /** Cap on the age lane. */
    float AGE_FULL = 3f;

    /** Label for logs, e.g. {@code "scalar"}. */
    String name();

    /** Neurons processed per inner step. */
    int lanes();

    /**
     * One candle step over lanes {@code [0, n)} of the working window.
     *
     * @param window the working rows, one per slab, indexed as in {@link PredictorState}
     * @param n      lanes in use
     * @param cfg    the knobs
     */
    void block(float[][] window, int n, PredictorConfig cfg);

    /** Steps the first {@code n} lanes of {@code s} through this kernel. */
    default void step(PredictorState s, int n, PredictorConfig cfg) {
        // Delegates back to the state, which copies WINDOW-sized blocks in and out and calls block
        // once for each block that is not all idle.
        s.step(this, n, cfg);
    }
}
