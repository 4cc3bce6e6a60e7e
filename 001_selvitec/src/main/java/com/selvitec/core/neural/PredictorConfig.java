package com.selvitec.core.neural;

/**
 * Tuning for the sub-tick predictor kernels.
 *
 * @param capacity     lanes held in the predictor's slabs
 * @param learningRate mu, the NLMS step size
 * @param maxStep      ceiling on |q| per axis
 * @param weightLimit  ceiling on |c1| and |c2|
 * @param adaptFloor   its square is the absolute floor under the NLMS
 *                     denominator
 */
public record PredictorConfig(
        int capacity,
        float learningRate,
        float maxStep,
        float weightLimit,
        float adaptFloor) {

    /** mu default. */
    public static final float DEFAULT_LEARNING_RATE = 0.5f;

    /** |q| ceiling default: +-8 per sub-tick. */
    public static final float DEFAULT_MAX_STEP = 8f;

    /** Weight ceiling default: +-2. */
    public static final float DEFAULT_WEIGHT_LIMIT = 2f;

    /** adaptFloor default. */
    public static final float DEFAULT_ADAPT_FLOOR = 1e-5f;

    /**
     * Each check is written as !(in range), so a NaN fails every comparison and is rejected.
     */
    public PredictorConfig {
        // At 65536 lanes, the 19 float slabs of PredictorState take 19 * 262144 bytes, well under
        // an arena's ceiling.
        if (capacity < 1 || capacity > 65_536) {
            throw new IllegalArgumentException("capacity " + capacity + " is outside 1..65536");
        }
        if (!(learningRate > 0f && learningRate < 1f)) {
            throw new IllegalArgumentException("learningRate " + learningRate + " is outside (0, 1)");
        }
        if (!(maxStep > 0f && maxStep <= 1_024f)) {
            throw new IllegalArgumentException("maxStep " + maxStep + " is outside (0, 1024]");
        }
        // A limit of at least 1 keeps the reset weight c1 = 1 inside the clamp.
        if (!(weightLimit >= 1f && weightLimit <= 64f)) {
            throw new IllegalArgumentException("weightLimit " + weightLimit + " is outside [1, 64]");
        }
        // The kernel squares this value. At the lower bound of 1e-6 the square is 1e-12, still a
        // normal float, so the absolute floor stays positive.
        if (!(adaptFloor >= 1e-6f && adaptFloor <= 1f)) {
            throw new IllegalArgumentException("adaptFloor " + adaptFloor + " is outside [1e-6, 1]");
        }
    }

    /** The default tuning for {@code capacity} lanes. */
    public static PredictorConfig defaults(int capacity) {
        return new PredictorConfig(
                capacity,
                DEFAULT_LEARNING_RATE,
                DEFAULT_MAX_STEP,
                DEFAULT_WEIGHT_LIMIT,
                DEFAULT_ADAPT_FLOOR);
    }
}
