package com.selvitec.core.neural;

import static com.selvitec.core.neural.PredictorState.*;

/**
 * The scalar reference: one neuron at a time.
 *
 * <p>Other predictor kernels are only selected if they match this one bit
 * for bit (see {@link PredictorKernels}); otherwise this kernel is used.</p>
 */
public final class ScalarPredictorKernel implements PredictorKernel {

    /**
     * The kernel holds no state, so one shared instance serves every caller.
     */
    public static final ScalarPredictorKernel INSTANCE = new ScalarPredictorKernel();

    private ScalarPredictorKernel() {}

    @Override public String name() {
        return "scalar";
    }

    @Override public int lanes() {
        return 1;
    }

    @Override
    public void block(float[][] s, int n, PredictorConfig cfg) {
        blockRange(s, 0, n, cfg);
    }

    /**
     * Block math over [from, to): every lane's code is cleared; update lanes
     * learn and project, reset lanes are cleared to their initial state.
     */
    static void blockRange(float[][] s, int from, int to, PredictorConfig cfg) {
        final float mu = cfg.learningRate();
        final float maxStep = cfg.maxStep();
        final float minStep = -maxStep;
        final float wMax = cfg.weightLimit();
        final float wMin = -wMax;
        final float abF = cfg.adaptFloor() * cfg.adaptFloor();
        final float relF = RELATIVE_FLOOR;

        float[] cd = s[CODE], ad = s[AGE];
        float[] dxd = s[DX], dyd = s[DY], dzd = s[DZ];
        float[] hxd = s[HX], hyd = s[HY], hzd = s[HZ];
        float[] axd = s[AX], ayd = s[AY], azd = s[AZ];
        float[] jxd = s[JX], jyd = s[JY], jzd = s[JZ];
        float[] c1d = s[C1], c2d = s[C2];
        float[] qxd = s[QX], qyd = s[QY], qzd = s[QZ];

        for (int k = from; k < to; k++) {
            float code = cd[k];
            // The code is cleared before branching, so every processed lane ends idle and is
            // updated once per code it is given. Codes other than 1 and 2 just become idle.
            cd[k] = CODE_IDLE;
            // Exact float comparison is reliable here because codes are only ever set to the
            // constants 0, 1 and 2.
            if (code == CODE_UPDATE) {
                float dx = dxd[k], dy = dyd[k], dz = dzd[k];
                float hx = hxd[k], hy = hyd[k], hz = hzd[k];
                float ax = axd[k], ay = ayd[k], az = azd[k];
                float jx = jxd[k], jy = jyd[k], jz = jzd[k];
                float w1 = c1d[k], w2 = c2d[k];
                float age = ad[k];
                // Error of the last projection.
                float effx = dx - qxd[k];
                float effy = dy - qyd[k];
                float effz = dz - qzd[k];
                // NLMS steps, skipped while the regressor's power is at or
                // below the floor.
                float speed = hx * hx + hy * hy + hz * hz;
                // With the default adaptFloor, abF is 1e-10. For |h|^2 = 4, the relative term is
                // 4e-8, so the floor is 4e-8.
                float floor = Math.max(speed * relF, abF);
                float pa = ax * ax + ay * ay + az * az;
                // A strict comparison means zero power on a fresh lane never divides.
                if (pa > floor) {
                    // The order of float operations is part of the contract. A SIMD kernel that
                    // regroups them can differ in the last bit and fail the probe.
                    w1 = Math.min(Math.max(w1 + mu / pa * (effx * ax + effy * ay + effz * az), wMin), wMax);
                }
                float pj = jx * jx + jy * jy + jz * jz;
                if (pj > floor) {
                    w2 = Math.min(Math.max(w2 + mu / pj * (effx * jx + effy * jy + effz * jz), wMin), wMax);
                }
                // New acceleration and jerk, once enough history is on hand.
                float nax = 0f, nay = 0f, naz = 0f;
                float njx = 0f, njy = 0f, njz = 0f;
                if (age >= 1f) {
                    // Reads h before it is overwritten below, so this is the step from the
                    // previous update.
                    nax = dx - hxd[k];
                    nay = dy - hyd[k];
                    naz = dz - hzd[k];
                }
                if (age >= 2f) {
                    // ax still holds the previous acceleration here, because the new one is stored
                    // later.
                    njx = nax - ax;
                    njy = nay - ay;
                    njz = naz - az;
                }
                // Age climbs 0, 1, 2, 3 and then stays at 3. Acceleration starts at age 1 and jerk
                // at age 2.
                ad[k] = Math.min(age + 1f, AGE_FULL);
                hxd[k] = dx;
                hyd[k] = dy;
                hzd[k] = dz;
                axd[k] = nax;
                ayd[k] = nay;
                azd[k] = naz;
                jxd[k] = njx;
                jyd[k] = njy;
                jzd[k] = njz;
                c1d[k] = w1;
                c2d[k] = w2;
                // Projected next step, clamped to +-maxStep.
                qxd[k] = Math.min(Math.max(dx + w1 * nax + w2 * njx, minStep), maxStep);
                qyd[k] = Math.min(Math.max(dy + w1 * nay + w2 * njy, minStep), maxStep);
                qzd[k] = Math.min(Math.max(dz + w1 * naz + w2 * njz, minStep), maxStep);
            } else if (code == CODE_RESET) {
                // A reset ignores d and restores the prior weights c1 = 1 and c2 = 0.
                ad[k] = 0f;
                hxd[k] = 0f;
                hyd[k] = 0f;
                hzd[k] = 0f;
                axd[k] = 0f;
                ayd[k] = 0f;
                azd[k] = 0f;
                jxd[k] = 0f;
                jyd[k] = 0f;
                jzd[k] = 0f;
                c1d[k] = 1f;
                c2d[k] = 0f;
                qxd[k] = 0f;
                qyd[k] = 0f;
                qzd[k] = 0f;
            }
        }
    }
}
