/*
 * Works out a camera pose from a timeline position and sends each frame's shader values by name
 * through a callback. It also builds a map from texture names to texture file paths. poseAt picks
 * one of six time ranges and gets a distance, longitude, latitude and field of view from it, then
 * places the eye on a sphere around the origin using the three axis constants. fillUniforms calls
 * poseAt once and sends camera vectors, body positions relative to the eye or to pose.sun, moon
 * data and timing scalars packed into float vectors. Between t=159 and t=214 it also places the
 * title lines relative to the camera. The static block at the end runs after the field
 * initializers and derives startScale and startSlope from the late curve, which poseAt needs for
 * times from 504 onward.
 */
package com.selvitec.client.star.gravitia;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Camera pose, uniform assembly and texture manifest for the GRAVITIA
 * space‑flight sequence.
 */
public final class GravitiaPath {

    /* ---------------- Axes and textures ---------------- */

    public static final SpaceBodies.Vec equatorY = SpaceBodies.xAxis;

    /**
     * poseAt puts the eye along equatorX at longitude 0 and latitude 0, turns it toward equatorY
     * as longitude grows, and tilts it toward poleAxis as latitude grows.
     */
    public static final SpaceBodies.Vec poleAxis = SpaceBodies.negZ;

    public static final SpaceBodies.Vec equatorX = SpaceBodies.up;

    /**
     * A LinkedHashMap, so iteration follows insertion order in the static block; the EarthAux
     * value holds three paths joined by '+'.
     */
    public static final Map<String, String> texturePaths;

    /* ---------------- Camera ---------------- */

    private static double[] ascentKeys = new double[]{48.0, 60.0, 72.0, 84.0, 100.0};

    /**
     * Paired by index with ascentKeys, so both arrays must keep the same length; poseAt adds 1
     * after raising 10 to the curve, so the last value log10(5.6) gives 6.6, the distance held
     * from t=100.
     */
    private static double[] ascentValues = new double[]{
            SpaceBodies.log10(0.0016),
            SpaceBodies.log10(0.008),
            SpaceBodies.log10(0.4),
            SpaceBodies.log10(3.0),
            SpaceBodies.log10(5.6)};

    /**
     * poseAt adds no 1 on this curve, so its values are log10 of the distance itself; it starts at
     * 5.6, where the 232–288 lerp ends.
     */
    private static double[] midKeys = new double[]{288.0, 296.0, 312.0, 336.0, 360.0, 400.0};

    private static double[] midValues = new double[]{
            SpaceBodies.log10(5.6), SpaceBodies.log10(9.0),
            SpaceBodies.log10(26.0), SpaceBodies.log10(52.0),
            SpaceBodies.log10(64.0), SpaceBodies.log10(59.52)};

    /**
     * The last key, 506, lies past the 504 cutoff in poseAt, so it only shapes the curve inside
     * the range; the first value, 59.52, matches the last midValues entry.
     */
    private static double[] lateKeys = new double[]{400.0, 414.0, 430.0, 452.0, 474.0, 480.0, 490.0, 499.0, 504.0, 506.0};

    private static double[] lateValues = new double[]{
            SpaceBodies.log10(59.52), SpaceBodies.log10(30.0),
            SpaceBodies.log10(14.4), SpaceBodies.log10(13.4),
            SpaceBodies.log10(12.6), SpaceBodies.log10(12.0),
            SpaceBodies.log10(8.4), SpaceBodies.log10(4.6),
            SpaceBodies.log10(3.4), SpaceBodies.log10(3.25)};

    private static double startScale;       // log10 of (distance - 1) at 504

    /**
     * The static block computes this per unit of time from two samples 0.1 apart; poseAt
     * multiplies it by the 20-unit span to use it as a Hermite tangent.
     */
    private static double startSlope;       // backward-difference slope of startScale at 504

    /**
     * The same log value as the first ascent key, so the blend in the final range aims back at the
     * starting distance of 1.0016.
     */
    private static double endScale = SpaceBodies.log10(0.0016);

    /**
     * Multiplying rampFactor(504) by 14 and 6 matches lon and lat at the end of the 400–504 range,
     * so the final range starts without a jump in rotation.
     */
    private static double spinRateLon = 14.0 * rampFactor(504.0f);

    private static double spinRateLat = 6.0 * rampFactor(504.0f);

    /**
     * Holds the field of view reached at the end of the 400–504 range, which the final range eases
     * from toward 46.
     */
    private static double terminalFov = fieldOfViewAt(504.0f);

    /* ---------------- Moons ---------------- */

    private static double[][] moonTable = new double[][]{
            {38.0, 31.0, 1.5, 0.0},
            {-142.0, 26.0, 1.2, 1.0},
            {-38.0, 44.0, 1.9, 3.0},
            {112.0, 38.0, 1.0, 0.0}};


    /**
     * From t=474 the smoothstep argument is (t-480)/24, so the last rise really starts at 480 and
     * is complete at 504. For example, t=452 takes the middle branch: (452-430)/44 = 0.5, giving
     * 0.345.
     */
    public static double rampFactor(float t) {
        if (t < 430.0f) {
            return 0.3 * SpaceBodies.smoothstep((t - 400.0f) / 30.0f);
        }
        if (t < 474.0f) {
            return SpaceBodies.lerp(0.3, 0.39, (t - 430.0f) / 44.0f);
        }
        return SpaceBodies.lerp(0.39, 1.0, SpaceBodies.smoothstep((t - 474.0f - 6.0) / 24.0));
    }

    /**
     * Uses the same breakpoints as rampFactor except that the linear 32→33 piece runs on to t=480,
     * which is where the last branch's argument starts.
     */
    public static double fieldOfViewAt(float t) {
        if (t < 430.0f) {
            return SpaceBodies.lerp(50.0, 32.0,
                    SpaceBodies.smoothstep((t - 400.0f) / 30.0f));
        }
        if (t < 480.0f) {
            return SpaceBodies.lerp(32.0, 33.0,
                    SpaceBodies.clamp01d((t - 430.0f) / 50.0));
        }
        return SpaceBodies.lerp(33.0, 48.0,
                SpaceBodies.smoothstep((t - 474.0f - 6.0) / 24.0));
    }

    /**
     * Orbit progress: 0 at t=66, rising linearly to 1 at t=288.
     */
    public static double normalizedPhase(float t) {
        return SpaceBodies.clamp01d((t - 66.0f) / 222.0f);
    }

    public static double angleFromPhase(float t) {
        // inv² turns the linear phase into an ease-out before smoothstep is applied; for example,
        // phase 0.5 gives smoothstep an input of 0.75.
        double inv = 1.0 - normalizedPhase(t);
        return 360.0 * SpaceBodies.smoothstep(1.0 - inv * inv);
    }

    public static double tiltFromPhase(float t) {
        // sin(π·phase) stays non-negative because the phase is clamped to [0, 1], so the 1.5 power
        // never sees a negative base; the tilt is 0 at both ends and peaks at 23° at phase 0.5.
        return 23.0 * Math.pow(Math.sin(Math.PI * normalizedPhase(t)), 1.5);
    }

    //-------- camera --------------

    public static SpaceBodies.Pose poseAt(float time) {
        double fov;
        double scale;
        double lon;
        double lat;

        // Clamping time up to 48 holds the first key for earlier times; the added 1 makes the
        // distance 1.0016 at the start.
        if (time < 100.0f) {
            scale = Math.pow(10.0, SpaceBodies.hermite(Math.max(time, 48.0f),
                    ascentKeys, ascentValues)) + 1.0;
            lon = angleFromPhase(time);
            lat = tiltFromPhase(time);
            fov = SpaceBodies.lerp(62.0, 45.0,
                    SpaceBodies.smoothstep((time - 60.0f) / 40.0f));
        } else if (time < 232.0f) {
            scale = 6.6;
            lon = angleFromPhase(time);
            lat = tiltFromPhase(time);
            fov = 45.0;
        } else if (time < 288.0f) {
            // One eased u drives both scale and fov, so the pull-in from 6.6 to 5.6 and the
            // widening from 45 to 50 stay in step.
            double u = SpaceBodies.smoothstep((time - 232.0f) / 56.0f);
            scale = SpaceBodies.lerp(6.6, 5.6, u);
            lon = angleFromPhase(time);
            lat = tiltFromPhase(time);
            fov = SpaceBodies.lerp(45.0, 50.0, u);
        } else if (time < 400.0f) {
            scale = Math.pow(10.0, SpaceBodies.hermite(time, midKeys, midValues));
            // With lon and lat at 0, the eye sits straight along equatorX throughout this range.
            lon = 0.0;
            lat = 0.0;
            fov = 50.0;
        } else if (time < 504.0f) {
            // Below 504 the min with the last key never changes time; it only keeps the argument
            // inside the key range.
            double branch = SpaceBodies.hermite(Math.min(time,
                    (float) lateKeys[lateKeys.length - 1]), lateKeys, lateValues);
            scale = Math.pow(10.0, branch);
            double ramp = rampFactor(time);
            lon = ramp * 14.0;
            lat = ramp * 6.0;
            fov = fieldOfViewAt(time);
        } else {
            // Past 504 this range reads eased time instead of raw time, which moves much more
            // slowly.
            float eased = easedTime(time);
            double scaleLog;
            if (eased >= 524.0f) {
                // Past eased 524 the log distance falls by 0.3 per eased unit, floored at
                // log10(0.0001).
                scaleLog = Math.max(endScale + -0.3 * (eased - 524.0f), SpaceBodies.log10(0.0001));
            } else {
                // Cubic Hermite blend on log distance over eased 504–524. It starts at startScale
                // with slope startSlope and ends at endScale with slope −0.3, the slope the 524
                // branch uses. The tangents are scaled by the span of 20; at time 504, u is 0 and
                // scaleLog equals startScale.
                double u = Math.max(0.0, (eased - 504.0f) / 20.0);
                double u2 = u * u;
                double u3 = u2 * u;
                scaleLog = (2.0 * u3 - 3.0 * u2 + 1.0) * startScale
                        + (u3 - 2.0 * u2 + u) * 20.0 * startSlope
                        + (3.0 * u2 - 2.0 * u3) * endScale
                        + (u3 - u2) * 20.0 * -0.3;
            }
            // The added 1 undoes the minus 1 taken when startScale was derived.
            scale = 1.0 + Math.pow(10.0, scaleLog);
            // The spin decays from the rates carried over at 504 to zero by eased 518.
            double fade = 1.0 - SpaceBodies.smoothstep((eased - 504.0f) / 14.0f);
            lon = spinRateLon * fade;
            lat = spinRateLat * fade;
            fov = SpaceBodies.lerp(terminalFov, 46.0,
                    SpaceBodies.smoothstep((eased - 504.0f) / 20.0f));
        }

        double lonRad = Math.toRadians(lon);
        double latRad = Math.toRadians(lat);
        // Spherical to Cartesian: cos(lat)·cos(lon) along equatorX, cos(lat)·sin(lon) along
        // equatorY and sin(lat) along poleAxis, then normalized and scaled to the distance.
        SpaceBodies.Vec eye = equatorX.scale(Math.cos(latRad) * Math.cos(lonRad))
                .add(equatorY.scale(Math.cos(latRad) * Math.sin(lonRad)))
                .add(poleAxis.scale(Math.sin(latRad))).normalized().scale(scale);
        SpaceBodies.Vec up = poleAxis.scale(0.0);
        return SpaceBodies.makePose(0, eye, up, poleAxis, fov);
    }

    public static float easedTime(float time) {
        if (time <= 504.0f) return time;
        // Approaches 506.5 exponentially with time constant 2.5; for example, t=506.5 gives 504 +
        // 2.5·(1−e⁻¹) ≈ 505.58. From 534 a further 4 units are added quadratically over 12 units.
        float eased = 504.0f + 2.5f * (1.0f - (float) Math.exp(-(time - 504.0f) / 2.5f));
        if (time > 534.0f) {
            float p = SpaceBodies.clamp01((time - 534.0f) / 12.0f);
            eased += 4.0f * p * p;
        }
        return eased;
    }

    /// Per-frame sequence helpers: pure functions of timeline position.

    /** Rises linearly from 0 at t=48 to 1 at t=60, then holds until t=546. */
    public static float windowWeight(float t) {
        // Zero before 48 and again from 546.
        return (t < 48.0f || t >= 546.0f) ? 0.0f
                : SpaceBodies.clamp01((t - 48.0f) / 12.0f);
    }

    /** 0 before t=288; from there rises from 1 towards 18.8. */
    public static double lateRise(float t) {
        if (t < 288.0f) return 0.0;
        // For example, t=310 gives 1 + 17.8·(1−e⁻¹) ≈ 12.25.
        return 1.0 + 17.8 * (1.0 - Math.exp(-(t - 288.0f) / 22.0));
    }

    /** Local time inside [430, 504); -1 outside it, so callers can test
     *  `phase >= 0`. */
    public static float phaseWithin430(float t) {
        // Returns −1 as a marker because every valid local time is non-negative.
        return (t < 430.0f || t >= 504.0f) ? -1.0f : t - 430.0f;
    }

    /** 0 until t=501, eases to 1 by t=504. */
    public static float lateFade(float t) {
        // Only meaningful in the last three units before 504.
        if (t < 501.0f) return 0.0f;
        if (t >= 504.0f) return 1.0f;
        return SpaceBodies.smoothstepFloat((t - 501.0f) / 3.0f);
    }

    /** Steps to 1 at t=474. */
    public static float thresholdStep(float t) {
        return t >= 474.0f ? 1.0f : 0.0f;
    }

    /**
     * Rises from t=504 to full at t=534, holds until t=539, then eases out
     * by t=548.
     */
    public static float smoothPulse(float t) {
        if (t < 504.0f) return 0.0f;
        // play rises over 504–506. Before 534 the level grows quadratically from 0.3 at t=508 to 1
        // at 534; for example, t=521 gives p=0.5 and 0.475 with play at full. After 534 it returns
        // only the fall-off term.
        float play = SpaceBodies.smoothstepFloat((t - 504.0f) / 2.0f);
        if (t < 534.0f) {
            float p = SpaceBodies.clamp01((t - 504.0f - 4.0f) / 26.0f);
            return play * (0.30f + 0.70f * p * p);
        }
        return 1.0f - SpaceBodies.smoothstepFloat((t - 534.0f - 5.0f) / 9.0f);
    }

    /** Cubic ease-out from t=504 over 10 s, peaking at 1.05. */
    public static float easeOutBoost(float t) {
        float s = SpaceBodies.clamp01((t - 504.0f) / 10.0f);
        // For example, t=509 gives s=0.5, so 1.05·(1−0.125) = 0.91875.
        return t < 504.0f ? 0.0f : 1.05f * (1.0f - (1.0f - s) * (1.0f - s) * (1.0f - s));
    }

    /** Eases from 0 at t=534 to 1.02 at t=546. */
    public static float lateStep(float t) {
        if (t < 534.0f) return 0.0f;
        return 1.02f * SpaceBodies.smoothstepFloat((t - 534.0f) / 12.0f);
    }

    /** Linear ramp from t=534, reaching 1 after 20 s; -1 outside [534, 597). */
    public static float rampFromMark(float t) {
        // Not clamped, so inside its window it rises past 1, to just under 3.15 at 597.
        return (t < 534.0f || t >= 597.0f) ? -1.0f : (t - 534.0f) / 20.0f;
    }

    /** 0 before t=592; 1 until the given mark, then eases out over 24 s. */
    public static float fadeOutAt(float t, float end) {
        if (t < 592.0f) return 0.0f;
        // Between 592 and end it returns 1; after end, the smoothstep of (t−end)/24 takes it down.
        return t < end ? 1.0f : 1.0f - SpaceBodies.smoothstepFloat((t - end) / 24.0f);
    }

    /* ---------------- Uniforms ---------------- */

    /**
     * Emits this frame's uniform values by name.
     */
    public static void fillUniforms(float time, float strength, float weight,
                                    BiConsumer<String, float[]> emit) {
        // poseAt is called once per frame and every camera value below comes from that pose;
        // tanHalf is the tangent of half the fov, for example about 0.414 for 45°.
        SpaceBodies.Pose pose = poseAt(time);
        double tanHalf = Math.tan(Math.toRadians(pose.fov) * 0.5);

        emit.accept("CamFwd", toFloatArray(pose.camFwd));
        emit.accept("CamUp", toFloatArray(pose.camUp));
        emit.accept("CamRight", toFloatArray(pose.camRight));
        // Sends the negated eye, which is the vector from the eye to the origin.
        emit.accept("EarthRel", toFloatArray(pose.eye.scale(-1.0)));
        emit.accept("MoonRel", toFloatArray(SpaceBodies.moonPos.subtract(pose.eye)));

        emit.accept("EarthX", toFloatArray(SpaceBodies.earthAxes[0]));
        emit.accept("EarthY", toFloatArray(SpaceBodies.earthAxes[1]));
        emit.accept("EarthZ", toFloatArray(SpaceBodies.earthAxes[2]));
        emit.accept("SunDir", toFloatArray(SpaceBodies.sunDir));
        emit.accept("SunRelS", toFloatArray(SpaceBodies.origin.subtract(pose.sun)));

        // Eight planets with four floats each: position relative to pose.sun, then the third
        // planetData column divided by 149597870.7.
        float[] planetBox = new float[32];
        for (int i = 0; i < 8; i++) {
            SpaceBodies.Vec rel = SpaceBodies.planetPositions[i].subtract(pose.sun);
            planetBox[i * 4] = (float) rel.x;
            planetBox[i * 4 + 1] = (float) rel.y;
            planetBox[i * 4 + 2] = (float) rel.z;
            // The cast requires that planetData element to be a Double, or it throws
            // ClassCastException.
            planetBox[i * 4 + 3] = (float) ((Double) SpaceBodies.planetData[i][2] / 149597870.7);
        }
        emit.accept("Planet", planetBox);

        emit.accept("Ecliptic", toFloatArray(SpaceBodies.eclipticNormal));
        emit.accept("SaturnPole", toFloatArray(SpaceBodies.saturnPole));
        emit.accept("GalaxyN", toFloatArray(SpaceBodies.galaxyNorth));
        emit.accept("ToCentre", toFloatArray(SpaceBodies.toCentre));

        // Sends the three axis constants in the order equatorY, poleAxis, equatorX.
        emit.accept("MachX", toFloatArray(equatorY));
        emit.accept("MachY", toFloatArray(poleAxis));
        emit.accept("MachZ", toFloatArray(equatorX));

        float[] moonBox = new float[16];
        for (int i = 0; i < 4; i++) {
            double ang = Math.toRadians(moonTable[i][0]);
            // The direction lies in the equatorY–poleAxis plane at the table angle, pulled a
            // quarter unit toward −equatorX and then normalized; column 1 gives the distance and
            // column 2 is sent as the fourth float.
            SpaceBodies.Vec d = equatorY.scale(Math.cos(ang)).add(poleAxis.scale(Math.sin(ang))).add(equatorX.scale(-0.25)).normalized();
            double dist = moonTable[i][1];

            double rise = lateRise(time);
            double lift = Math.max(0.0, rise - dist);
            dist += lift > 0.0 ? 9.0 * (1.0 - Math.exp(-lift / 6.0)) : 0.0;

            SpaceBodies.Vec rel = d.scale(dist).subtract(pose.eye);
            moonBox[i * 4] = (float) rel.x;
            moonBox[i * 4 + 1] = (float) rel.y;
            moonBox[i * 4 + 2] = (float) rel.z;
            moonBox[i * 4 + 3] = (float) moonTable[i][2];
        }
        emit.accept("Moons", moonBox);

        float dPos = Math.max(0.0f, time - 288.0f);
        // dFade decays with time constant 3 from t=288, and dGrow eases in over 10 units; both
        // stay 0 before 288.
        float dFade = time < 288.0f ? 0.0f : (float) Math.exp(-dPos / 3.0);
        float dGrow = time < 288.0f ? 0.0f : SpaceBodies.smoothstepFloat(dPos / 10.0f);
        emit.accept("V0", new float[]{(float) tanHalf, time / 20.0f, weight, strength});
        emit.accept("V1", new float[]{(float) lateRise(time), dPos / 20.0f, dFade, dGrow});
        emit.accept("V2", new float[]{
                SpaceBodies.window(time, 160.0f, 168.0f, 204.0f, 214.0f),
                SpaceBodies.clamp01((time - 48.0f) / 12.0f),
                phaseWithin430(time),
                0.0f});
        emit.accept("V3", new float[]{
                1.0f,
                thresholdStep(time),
                phaseWithin430(time) >= 0.0f ? lateFade(time) : 0.0f,
                0.0f});
        emit.accept("V4", new float[]{
                SpaceBodies.window(time, 296.0f, 332.0f, 400.0f, 424.0f),
                0.0f, 0.0f, 0.0f});

        // Camera-anchored action typography.
        FilmTitle title = FilmTitle.GRAVITIA;
        SpaceBodies.Vec toEarth = pose.eye.scale(-1.0);
        SpaceBodies.Vec camRight = pose.camRight;
        SpaceBodies.Vec camUp = pose.camUp;
        SpaceBodies.Vec camFwd = pose.camFwd;
        // The title is laid out only for t in [159, 214]; outside that range the defaults are
        // written.
        if (!(time < 159.0f) && !(time > 214.0f)) {
            // Cleared first, so any line not set this frame stays zero.
            Arrays.fill(title.lineData, 0.0f);
            double earthDist = toEarth.length();
            // The depth is the eye-to-Earth distance along the view direction, plus 4.
            double depth = toEarth.dot(camFwd) + 4.0;
            double viewHeight = depth * 2.0 * tanHalf;
            // Point on the view plane at the chosen depth, toward Earth.
            SpaceBodies.Vec centre = toEarth.scale(depth / toEarth.dot(camFwd));
            // asin(1/earthDist) is the angular radius of a unit sphere seen from earthDist; the
            // 0.999 cap keeps asin in range when the eye is within distance 1.
            double limbOffset = centre.length()
                    * Math.tan(Math.asin(Math.min(0.999, 1.0 / earthDist)));
            // The line height is capped by both the view height and the limb offset, so the title
            // fits above the limb.
            double lineHeight = Math.min(viewHeight * 0.14, limbOffset * 0.75);
            double cell = lineHeight / 6.0;
            SpaceBodies.Vec anchor = centre.add(camUp.scale(limbOffset * 1.42 + lineHeight * 0.5));
            int count = title.poses.size();
            for (int i = 0; i < count; i++) {
                float start = 160.0f + 1.8f * i;
                float arrive = FilmTitle.clampUnit((time - start) / 5.0f);
                double eased = 1.0 - Math.pow(1.0 - arrive, 3.0);
                double side = title.poseOffset(i) >= 0.0f ? 1.0 : -1.0;
                SpaceBodies.Vec rest = anchor.add(camRight.scale(title.poseOffset(i) * cell));
                SpaceBodies.Vec from = rest
                        .add(camRight.scale(side * 9.0 * cell)).add(camFwd.scale(cell * 6.0));
                float leave = FilmTitle.clampUnit((time - (200.0f + 1.2f * (count - 1 - i))) / 5.0f);
                double leave2 = leave * leave;
                SpaceBodies.Vec pos = from.lerp(rest, eased).add(camFwd.scale(leave2 * 8.0 * cell))
                        .add(camUp.scale(-leave2 * 2.0 * cell));
                float visible = time >= start ? 1.0f : 0.0f;
                // Once a line has arrived, the flash decays from 1 with time constant 2.5.
                float flash = arrive >= 1.0f ? (float) Math.exp(-(time - start - 5.0f) / 2.5f) : 0.0f;
                title.setLine(i, pos, cell, camRight, camUp, visible, flash, leave, arrive, i * 1.7f);
            }
            float fadeIn = FilmTitle.clampUnit((time - 160.0f) / 4.0f);
            float fadeOut = FilmTitle.clampUnit((time - 200.0f) / 14.0f);
            title.writeUniforms(emit, fadeIn, fadeOut, new float[]{time / 20.0f, 0.0f, 0.0f, 0.0f});
        } else {
            FilmTitle.writeDefaults(emit);
        }
    }

    /* ---------------- Helpers ---------------- */

    public static float[] toFloatArray(SpaceBodies.Vec v) {
        // Narrows each double component to float.
        return new float[]{(float) v.x, (float) v.y, (float) v.z};
    }

    static {
        texturePaths = new LinkedHashMap<>();
        texturePaths.put("EarthDay", "moonfall/earth_day.jpg");
        texturePaths.put("EarthAux", "moonfall/earth_lights.jpg+moonfall/earth_clouds.jpg+moonfall/earth_height.jpg");
        texturePaths.put("MoonColor", "moonfall/moon_color.jpg");
        texturePaths.put("MilkyWay", "moonfall/milky_way.jpg");
        texturePaths.put("Planets", "shooting_star/planets.jpg");
        texturePaths.put("Rings", "shooting_star/saturn_ring.jpg");
        texturePaths.put("Nebula", "gravitia/nebula.jpg");

        // The static block runs after all the field initializers above it, so lateKeys and
        // lateValues are already set. startSlope is a backward difference over 0.1 time units,
        // ending at 504.
        double scaleAtEnd = Math.pow(10.0, SpaceBodies.hermite(504.0, lateKeys, lateValues));
        double scalePast = Math.pow(10.0, SpaceBodies.hermite(503.9, lateKeys, lateValues));
        startScale = SpaceBodies.log10(scaleAtEnd - 1.0);
        startSlope = (startScale - SpaceBodies.log10(scalePast - 1.0)) / 0.1;
    }
}
