/*
 * Advances each track's step predictor by one tick, one vector of consecutive tracks at a time,
 * with each row of w holding one state field indexed by track. A per-track code picks the action:
 * 1 trains the two gains on the newly observed step and predicts the next one, 2 clears the track,
 * and any other value leaves it untouched. Every code in the vector range is zeroed as it is read.
 * Tracks past the last whole vector go to the scalar kernel's range routine.
 */
package com.selvitec.core.neural;

import jdk.incubator.vector.FloatVector;
import jdk.incubator.vector.VectorMask;
import jdk.incubator.vector.VectorOperators;
import jdk.incubator.vector.VectorSpecies;

/**
 * Vector kernel: the recurrence of {@link ScalarPredictorKernel}, evaluated
 * {@link FloatVector#SPECIES_PREFERRED} lanes at a time on the JDK vector API. The tail that does not fill
 * a whole vector runs on the scalar kernel.
 */
public final class SimdPredictorKernel implements PredictorKernel {
    /**
     * The preferred species fixes the lane count for this platform; lanes() reports it and the
     * loop strides by it.
     */
    private static final VectorSpecies<Float> SPECIES = FloatVector.SPECIES_PREFERRED;

    @Override
    public String name() {
        return "simd";
    }

    @Override
    public int lanes() {
        return SPECIES.length();
    }

    @Override
    public void block(float[][] w, int n, PredictorConfig config) {
        var learningRate = config.learningRate();
        var maxStep = config.maxStep();
        var minStep = -maxStep;
        var weightLimit = config.weightLimit();
        var minWeight = -weightLimit;
        // The floor is compared against squared regressor lengths, so it is squared here; an adapt
        // floor of 0.01 gives 1e-4.
        var floor = config.adaptFloor() * config.adaptFloor();

        float[]
                code = w[PredictorState.CODE],
                age = w[PredictorState.AGE],
                dxA = w[PredictorState.DX],
                dyA = w[PredictorState.DY],
                dzA = w[PredictorState.DZ],
                hxA = w[PredictorState.HX],
                hyA = w[PredictorState.HY],
                hzA = w[PredictorState.HZ],
                axA = w[PredictorState.AX],
                ayA = w[PredictorState.AY],
                azA = w[PredictorState.AZ],
                jxA = w[PredictorState.JX],
                jyA = w[PredictorState.JY],
                jzA = w[PredictorState.JZ],
                c1A = w[PredictorState.C1],
                c2A = w[PredictorState.C2],
                qxA = w[PredictorState.QX],
                qyA = w[PredictorState.QY],
                qzA = w[PredictorState.QZ];

        var lanes = SPECIES.length();
        // loopBound rounds n down to a multiple of the lane count, so 8 lanes and n = 21 give 16:
        // tracks 0..15 run here and 16..20 in the scalar tail. The max keeps the bound at zero for
        // a negative n.
        var bound = Math.max(SPECIES.loopBound(n), 0);
        var zero = FloatVector.zero(SPECIES);
        var rate = FloatVector.broadcast(SPECIES, learningRate);

        for (var i = 0; i < bound; i += lanes) {
            var codeV = FloatVector.fromArray(SPECIES, code, i);
            // Because the codes are cleared before the idle check, a code other than 1 or 2 is
            // cleared even in a skipped block.
            zero.intoArray(code, i); // codes are consumed by this step
            // A lane holds one code, so the two masks never overlap; lanes in neither write back
            // their old state below.
            VectorMask<Float> update = codeV.compare(VectorOperators.EQ, 1.0f);
            VectorMask<Float> reset = codeV.compare(VectorOperators.EQ, 2.0f);
            if (!update.anyTrue() && !reset.anyTrue()) {
                continue; // an all-idle block advances nothing
            }
            var displacementX = FloatVector.fromArray(SPECIES, dxA, i);
            var displacementY = FloatVector.fromArray(SPECIES, dyA, i);
            var displacementZ = FloatVector.fromArray(SPECIES, dzA, i);
            var hxV = FloatVector.fromArray(SPECIES, hxA, i);
            var hyV = FloatVector.fromArray(SPECIES, hyA, i);
            var hzV = FloatVector.fromArray(SPECIES, hzA, i);
            var axV = FloatVector.fromArray(SPECIES, axA, i);
            var ayV = FloatVector.fromArray(SPECIES, ayA, i);
            var azV = FloatVector.fromArray(SPECIES, azA, i);
            var jxV = FloatVector.fromArray(SPECIES, jxA, i);
            var jyV = FloatVector.fromArray(SPECIES, jyA, i);
            var jzV = FloatVector.fromArray(SPECIES, jzA, i);
            var c1V = FloatVector.fromArray(SPECIES, c1A, i);
            var c2V = FloatVector.fromArray(SPECIES, c2A, i);
            var qxV = FloatVector.fromArray(SPECIES, qxA, i);
            var qyV = FloatVector.fromArray(SPECIES, qyA, i);
            var qzV = FloatVector.fromArray(SPECIES, qzA, i);
            var ageV = FloatVector.fromArray(SPECIES, age, i);

            // The error is the observed step minus the step predicted last tick, paired below with
            // the regressors that produced that prediction.
            var errX = displacementX.sub(qxV);
            var errY = displacementY.sub(qyV);
            var errZ = displacementZ.sub(qzV);
            var span = hxV.mul(hxV).add(hyV.mul(hyV)).add(hzV.mul(hzV));
            // The threshold grows with the previous step's squared length, so a step of length 100
            // gives 1e-4, and it never drops below the floor. Since it is never negative, a zero
            // regressor never adapts.
            var signal = span.mul(1.0e-8f).max(floor);

            var phiLen = axV.mul(axV).add(ayV.mul(ayV)).add(azV.mul(azV));
            // A gain adapts only in lanes whose regressor energy exceeds the floor; other lanes keep the old gain.
            var adaptC1 = phiLen.compare(VectorOperators.GT, signal);
            // c1 moves by the rate times the error's projection on the regressor over its squared
            // length, then is clamped to plus or minus the weight limit. A zero regressor divides
            // by zero here, but the blend keeps the old gain.
            var c1Adapted = c1V.blend(
                    c1V.add(rate.div(phiLen).mul(errX.mul(axV).add(errY.mul(ayV)).add(errZ.mul(azV))))
                            .max(minWeight).min(weightLimit),
                    adaptC1);

            var psiLen = jxV.mul(jxV).add(jyV.mul(jyV)).add(jzV.mul(jzV));
            var adaptC2 = psiLen.compare(VectorOperators.GT, signal);
            var c2Adapted = c2V.blend(
                    c2V.add(rate.div(psiLen).mul(errX.mul(jxV).add(errY.mul(jyV)).add(errZ.mul(jzV))))
                            .max(minWeight).min(weightLimit),
                    adaptC2);

            // phi and psi exist only once enough history is primed; before that they stay zero.
            var hasLag1 = ageV.compare(VectorOperators.GE, 1.0f);
            // The lag masks read the age before this step's increment, so a track's first update
            // has phi and psi at zero and predicts a next step equal to the one just observed.
            var hasLag2 = ageV.compare(VectorOperators.GE, 2.0f);
            var phiX = zero.blend(displacementX.sub(hxV), hasLag1);
            var phiY = zero.blend(displacementY.sub(hyV), hasLag1);
            var phiZ = zero.blend(displacementZ.sub(hzV), hasLag1);
            var psiX = zero.blend(phiX.sub(axV), hasLag2);
            var psiY = zero.blend(phiY.sub(ayV), hasLag2);
            var psiZ = zero.blend(phiZ.sub(azV), hasLag2);

            // Each axis is clamped to plus or minus the max step. For example, d = 0.5, h = 0.4,
            // age 1 and c1 = 1 give phi = 0.1, psi = 0 and a next step of 0.6.
            var nextX = displacementX.add(c1Adapted.mul(phiX)).add(c2Adapted.mul(psiX)).max(minStep).min(maxStep);
            var nextY = displacementY.add(c1Adapted.mul(phiY)).add(c2Adapted.mul(psiY)).max(minStep).min(maxStep);
            var nextZ = displacementZ.add(c1Adapted.mul(phiZ)).add(c2Adapted.mul(psiZ)).max(minStep).min(maxStep);

            // Age saturates at 3; a reset clears the track's state and restores c1 to 1.
            ageV.blend(ageV.add(1.0f).min(3.0f), update).blend(0.0f, reset).intoArray(age, i);

            // The update blend is applied before the reset blend, so reset lanes store zero
            // whatever the update computed. The history shifts one place: h takes the observed
            // step, a takes phi, j takes psi and q takes the prediction.
            hxV.blend(displacementX, update).blend(0.0f, reset).intoArray(hxA, i);
            hyV.blend(displacementY, update).blend(0.0f, reset).intoArray(hyA, i);
            hzV.blend(displacementZ, update).blend(0.0f, reset).intoArray(hzA, i);
            axV.blend(phiX, update).blend(0.0f, reset).intoArray(axA, i);
            ayV.blend(phiY, update).blend(0.0f, reset).intoArray(ayA, i);
            azV.blend(phiZ, update).blend(0.0f, reset).intoArray(azA, i);
            jxV.blend(psiX, update).blend(0.0f, reset).intoArray(jxA, i);
            jyV.blend(psiY, update).blend(0.0f, reset).intoArray(jyA, i);
            jzV.blend(psiZ, update).blend(0.0f, reset).intoArray(jzA, i);
            c1V.blend(c1Adapted, update).blend(1.0f, reset).intoArray(c1A, i);
            c2V.blend(c2Adapted, update).blend(0.0f, reset).intoArray(c2A, i);
            qxV.blend(nextX, update).blend(0.0f, reset).intoArray(qxA, i);
            qyV.blend(nextY, update).blend(0.0f, reset).intoArray(qyA, i);
            qzV.blend(nextZ, update).blend(0.0f, reset).intoArray(qzA, i);
        }

        // Hands tracks from bound up to n to the scalar kernel, which covers the tail that does
        // not fill a whole vector.
        ScalarPredictorKernel.blockRange(w, bound, n, config);
    }
}
