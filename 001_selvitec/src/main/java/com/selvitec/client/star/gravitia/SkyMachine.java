/*
 * Builds the per-frame sky state of a piece-based machine from one progress value, passed as
 * wavelengthDeg or posDeg, plus the horizontal sun direction. updateSkyState fills a single shared
 * GravitiaMesh.Vec in a fixed order: orientation basis, sun colour, core glow, then each piece's
 * transform and glow. Piece transforms come from MachineAssembly and then get roll, spin, sway and
 * scale added. Two static per-piece caches are built from piece names on first use. The other
 * methods are piecewise curves, smoothstep easing and basis helpers.
 */
package com.selvitec.client.star.gravitia;

import org.joml.Matrix4f;

// Sky-side animation of the Gravitia machine: timeline curves, per-piece roll
// and sway, and the per-frame machine state.
public final class SkyMachine {

    // Reused result object filled by updateSkyState().
    private static GravitiaMesh.Vec sharedState = new GravitiaMesh.Vec();

    /**
     * Layer group 0 to 4 per piece. It starts empty, so the first call with at least one piece
     * builds it.
     */
    private static int[] starLayerIndex = new int[0];
    /**
     * Per-piece ignite value. It is the end point of that piece's sweep between 620 and 640.
     */
    private static float[] starFadeStart = new float[0];
    /**
     * Indexed by section*3 + digit%3, which never exceeds 8. For example, "mid2" gives 1*3+2 = 5,
     * so 636.8.
     */
    public static final float[] spectralRamp = {
        626.8f, 629.8f, 632.2f, 634.1f, 635.6f, 636.8f, 637.7f, 638.4f, 639.0f
    };

    /**
     * Per-group progress after which the piece glow flashes for 3 units and then drops to a dim
     * floor.
     */
    private static float[] layerStartTimes = {724.0f, 724.0f, 708.0f, 692.0f, 676.0f};
    /**
     * Sway in degrees per unit of settle travel. The signs alternate, so adjacent groups lean
     * opposite ways.
     */
    private static float[] layerSwayAmplitudes = { 1.6f, -1.3f, 1.0f, -0.8f, 0.6f };
    private static float[][] layerAxes = {
        {1.0f, 0.0f, 0.0f},
        {0.0f, 1.0f, 0.0f},
        {0.7071f, 0.7071f, 0.0f},
        {0.7071f, -0.7071f, 0.0f},
        {0.0f, 1.0f, 0.0f}
    };

    /**
     * Piecewise: identity below 527, held at 527 up to 620, ramps down to 429.5 by 640, held there
     * until 654, then 288 plus the excess capped at 100. For example, 700 maps to 334.
     */
    public static float remapWavelength(float posDeg) {
        if (posDeg < 527.0f) {
            return posDeg;
        }
        if (posDeg < 620.0f) {
            return 527.0f;
        }
        if (posDeg < 640.0f) {
            float t = (posDeg - 620.0f) / 20.0f;
            return wavelengthRamp(t);
        }
        if (posDeg < 654.0f) {
            return 429.5f;
        }
        return 288.0f + Math.min(posDeg - 654.0f, 100.0f);
    }

    /**
     * Returns 1 from 74 up to 2002 because t is negative there, then eases to 0 by 2068. For
     * example, 2035 gives 0.5.
     */
    public static float nightFade(float posDeg) {
        if (posDeg < 74.0f) {
            return 0.0f;
        }
        float t = (posDeg - 2002.0f) / 66.0f;
        return 1.0f - smoothStep01(t);
    }

    /**
     * Product of an ease-in over 0 to 8 and an ease-out over 2002 to 2108.
     */
    public static float twilightFactor(float wavelengthDeg) {
        float fadeInSun = smoothStep01(wavelengthDeg / 8.0f);
        float fadeOutSun = 1.0f - smoothStep01((wavelengthDeg - 2002.0f) / 106.0f);
        return fadeInSun * fadeOutSun;
    }

    /**
     * Quadratic rise inside [640,654) only. For example, 647 gives 0.25.
     */
    public static float transitionBump(float wavelengthDeg) {
        if (wavelengthDeg < 640.0f || wavelengthDeg >= 654.0f) {
            return 0.0f;
        }
        float t = (wavelengthDeg - 640.0f) / 14.0f;
        return t * t;
    }

    /**
     * Decays with scale 9 past 654. For example, 663 gives e^-1, about 0.37.
     */
    public static float postDawnFalloff(float wavelengthDeg) {
        if (wavelengthDeg < 654.0f) {
            return 0.0f;
        }
        double s = (wavelengthDeg - 654.0f) / 9.0;
        return (float) Math.exp(-s);
    }

    /**
     * Reflects each axis through the horizontal azimuth u as 2(a·u)u − a. Because u has no Y part,
     * Y is just negated. A near-vertical sun falls back to +Z. New arrays are returned and the
     * inputs are only read.
     */
    public static float[][] rotateToSunDirection(float[][] baseAxes, double sunDirX, double sunDirZ) {
        double hLen = Math.sqrt(sunDirX * sunDirX + sunDirZ * sunDirZ);
        float azX = (float) (hLen > 1.0e-6 ? sunDirX / hLen : 0.0);
        float azZ = (float) (hLen > 1.0e-6 ? sunDirZ / hLen : 1.0);

        float[][] out = new float[baseAxes.length][];
        for (int i = 0; i < baseAxes.length; i++) {
            float[] a = baseAxes[i];

            // rotate 180 degrees about the horizontal azimuth direction.
            float dot = 2.0f * (a[0] * azX + a[2] * azZ);
            out[i] = new float[] {
                dot * azX - a[0],
                -a[1],
                dot * azZ - a[2]
            };
        }
        return out;
    }

    // Basis whose first axis is tilted 48 degrees up from the horizontal sun azimuth.
    public static float[][] getSkyBasis(double sunDirX, double sunDirZ) {
        return computeSkyBasis(sunDirX, sunDirZ);
    }

    /**
     * zAxis is unit length and orthogonal to the horizontal xAxis, so yAxis = z × x completes an
     * orthonormal basis. The result is ordered {z, x, y}.
     */
    public static float[][] computeSkyBasis(double sunDirX, double sunDirZ) {
        double hLen = Math.sqrt(sunDirX * sunDirX + sunDirZ * sunDirZ);
        double azX = hLen > 1.0e-6 ? sunDirX / hLen : 0.0;
        double azZ = hLen > 1.0e-6 ? sunDirZ / hLen : 1.0;

        double inc = Math.toRadians(48.0);
        float[] zAxis = {
            (float) (azX * Math.cos(inc)),
            (float) Math.sin(inc),
            (float) (azZ * Math.cos(inc))
        };
        float[] xAxis = {(float) -azZ, 0.0f, (float) azX};
        float[] yAxis = crossProduct(zAxis, xAxis);
        return new float[][] { zAxis, xAxis, yAxis };
    }

    // Sun direction from the day time (24000 ticks per day).
    public static float[] sunDirectionAt(long dayTime) {
        // The quarter-day shift plus floor wraps phase into [0,1) even for negative times. For
        // example, 6000 gives phase 0 and returns (0,1,0), and 18000 gives az = π and returns
        // (0,−1,0).
        double phase = dayTime / 24000.0 - 0.25;
        phase -= Math.floor(phase);
        double acc = 0.5 - Math.cos(phase * Math.PI) / 2.0;
        double az = (phase * 2.0 + acc) / 3.0 * Math.PI * 2.0;
        return new float[] {(float) -Math.sin(az), (float) Math.cos(az), 0.0f};
    }

    /**
     * Assumes sunDir has 3 entries and that ringRadius and pieceGlow hold at least nPieces
     * entries.
     */
    public static GravitiaMesh.Vec updateSkyState(float wavelengthDeg, double sunDirX, double sunDirZ,
            float[] sunDir, Matrix4f view) {
        GravitiaMesh.Vec state = sharedState;
        double hLen = Math.sqrt(sunDirX * sunDirX + sunDirZ * sunDirZ);
        double x = hLen > 1.0e-6 ? sunDirX / hLen : 0.0;
        double z = hLen > 1.0e-6 ? sunDirZ / hLen : 1.0;
        // Turns the horizontal azimuth 40 degrees about the vertical axis.
        double ang = Math.toRadians(40.0), c = Math.cos(ang), s = Math.sin(ang);
        double x2 = x * c - z * s;
        double z2 = x * s + z * c;

        float lightA = (float) Math.sin(Math.toRadians(40.0));
        float lightB = (float) Math.cos(Math.toRadians(40.0));
        // zAxis and xAxis are orthogonal: their dot product is sin·cos·(1 − x2² − z2²), which is 0
        // for a unit azimuth.
        float[] zAxis = {(float) (-x2 * lightB), lightA, (float) (-z2 * lightB)};
        float[] xAxis = {(float) (x2 * lightA), lightB, (float) (z2 * lightA)};
        float[] yAxis = crossProduct(xAxis, zAxis);
        float[][] basis = { {0.0f, -1.0f, 0.0f}, yAxis, xAxis, zAxis };
        // flapAmount stays 1 until 2002 and reaches 5 at 2068. The pieces are later scaled by six
        // times this value.
        float flapT = smoothStep01((wavelengthDeg - 2002.0f) / 66.0f);
        float flapAmount = 1.0f + 4.0f * flapT * flapT;

        state.viewOverride = view;
        for (int i = 0; i < 3; i++) {
            state.modelX[i] = basis[1][i];
            state.modelY[i] = basis[2][i];
            state.pivot[i] = basis[3][i];
            // basis[0] points straight down, so camPos ends up at (0, 1.004, 0).
            state.earthRel[i] = basis[0][i] * 1.004f;
            state.camPos[i] = -state.earthRel[i];
        }
        state.occluderEnabled = false;
        state.earthShade = false;
        state.rockPart.mapType = 0;
        state.goldPart.mapType = 0;
        state.goldPartAlt.mapType = 0;
        state.timing = false;
        state.writeDistance = false;

        System.arraycopy(sunDir, 0, state.sunDir, 0, 3);

        // Sun colour dims from full at 288 or below to 20% at 318 or above.
        float wDim = 1.0f - 0.8f * smoothStep01((wavelengthDeg - 288.0f) / 30.0f);
        state.sunColor[0] = 1.7f * wDim;
        state.sunColor[1] = 1.632f * wDim;
        state.sunColor[2] = 1.53f * wDim;

        float bump = transitionBump(wavelengthDeg);
        float niteFactor = nightFade(wavelengthDeg);
        float glow;
        // Inside the bump window, glow rises from 1 to 2.8. Outside it, stage brightness of the
        // remapped value is used, faded out over 2002 to 2026.
        if (wavelengthDeg >= 640.0f && wavelengthDeg < 654.0f) {
            glow = 1.0f + 1.8f * bump;
        } else {
            glow = MachineAssembly.getStageBrightness(remapWavelength(wavelengthDeg))
                * (1.0f - smoothStep01((wavelengthDeg - 2002.0f) / 24.0f));
        }
        float strength = 6.0f;
        state.coreGlow[0] = 0.55f * glow * strength;
        state.coreGlow[1] = 0.8f * glow * strength;
        state.coreGlow[2] = glow * strength;
        state.coreGlow[3] = 13.200001f;

        float wavelengthRemapped = remapWavelength(wavelengthDeg);
        // Bounding by pieceTransforms.length keeps every piece index inside that array.
        int nPieces = Math.min(GravitiaMesh.pieceCount(),
            Math.min(MachineAssembly.getPartCount(), state.pieceTransforms.length));
        state.ringKeep = 0.3f;
        for (int i = 0; i < nPieces; i++) {
            state.ringRadius[i] = MachineAssembly.getPartScale(i);
        }
        // nightFade is zero below 74, so the machine stays hidden there.
        state.machineVisible = nPieces > 0 && (niteFactor > 0.001f);

        // Per-piece layer group and ignite time, rebuilt when the piece count changes.
        if (starLayerIndex.length != nPieces) {
            // The cache is keyed only on piece count, so renamed pieces with an unchanged count
            // keep their old groups. Names matching no prefix fall into group 4.
            int[] idx = new int[nPieces];
            float[] fade = new float[nPieces];
            for (int i = 0; i < nPieces; i++) {
                String id = GravitiaMesh.pieceName(i);
                int group = id.startsWith("cage_b") ? 0
                    : id.startsWith("cage_a") ? 1
                    : id.startsWith("inner") ? 2
                    : id.startsWith("mid") ? 3 : 4;
                idx[i] = group;
                float ignite;
                if (id.startsWith("cage")) {
                    ignite = 640.0f;
                } else {
                    // Uses the trailing digit, or 0 if there is none. For example, "outer7" gives
                    // index 7%3 = 1, so 629.8, and "inner" gives index 6, so 637.7.
                    int digit = Character.isDigit(id.charAt(id.length() - 1))
                        ? id.charAt(id.length() - 1) - '0' : 0;
                    int section = id.startsWith("outer") ? 0
                        : id.startsWith("mid") ? 1 : 2;
                    ignite = spectralRamp[Math.min(spectralRamp.length - 1,
                        section * 3 + digit % 3)];
                }
                fade[i] = ignite;
            }
            starFadeStart = fade;
            starLayerIndex = idx;
        }

        float ownPulse = transitionBump(wavelengthDeg);
        for (int i = 0; i < nPieces; i++) {
            float partWavelength = wavelengthRemapped;
            if (wavelengthDeg >= 620.0f && wavelengthDeg < 640.0f) {
                // Each non-cage piece finishes its ramp at its own ignite value, and the
                // denominator is at least 6.8. At 625 a piece igniting at 629.8 gets sweep 0.51,
                // about 477.3. Cage pieces follow the shared ramp.
                float sweep = Math.min(1.0f, (wavelengthDeg - 620.0f) / (starFadeStart[i] - 620.0f));
                partWavelength = wavelengthRamp(sweep);
            }
            MachineAssembly.applyPartTransform(i, partWavelength, state.pieceTransforms[i]);

            float roll;
            // In [640,654), roll grows quadratically, alternates sign by group parity and grows
            // 30% per group. For example, group 2 at 645 gets 0.8·25·1.6 = 32 degrees.
            if (!(wavelengthDeg < 640.0f || wavelengthDeg >= 654.0f)) {
                float sinceCage = wavelengthDeg - 640.0f;

                roll = (starLayerIndex[i] % 2 == 0 ? 1.0f : -1.0f)
                    * (float) Math.toRadians(0.8 * sinceCage * sinceCage
                        * (1.0 + 0.3 * starLayerIndex[i]));
            } else {
                roll = 0.0f;
            }

            // Past 754, the spin rate starts at rr and decays toward 0.3·rr with scale 120. The
            // added angle is the integral of that rate.
            float dry = wavelengthDeg - 654.0f - 100.0f;
            float axisDelta;
            if (dry <= 0.0f) {
                axisDelta = 0.0f;
            } else {
                float rr = MachineAssembly.getRollRate(starLayerIndex[i]);
                float rb = rr * 0.3f;
                axisDelta = rb * dry + (rr - rb) * 120.0f * (1.0f - (float) Math.exp(-dry / 120.0f));
            }
            roll += axisDelta;
            if (roll != 0.0f) {
                state.pieceTransforms[i].rotateLocalZ(roll);
            }

            // The eased part reaches 30 at 60 units with slope 1, matching the linear tail. For
            // example, settle 30 travels 5.625, so group 0 sways 9 degrees.
            float settle = wavelengthDeg - 684.0f;
            float settleDeg;
            if (settle <= 0.0f) {
                settleDeg = 0.0f;
            } else {
                float frac = Math.min(settle, 60.0f) / 60.0f;
                float traveled = 60.0f * (frac * frac * frac - 0.5f * frac * frac * frac * frac)
                    + Math.max(0.0f, settle - 60.0f);
                settleDeg = layerSwayAmplitudes[starLayerIndex[i]] * traveled;
            }
            float sway = (float) Math.toRadians(settleDeg);
            if (sway != 0.0f) {
                float[] sa = layerAxes[starLayerIndex[i]];
                state.pieceTransforms[i].rotateLocal(sway, sa[0], sa[1], sa[2]);
            }

            if (flapAmount * 6.0f != 1.0f) {
                state.pieceTransforms[i].scaleLocal(flapAmount * 6.0f);
            }

            // During the bump, brightness is lifted to at least 0.6 and then boosted by up to 1.9
            // times, with a per-piece phase.
            float bright = MachineAssembly.getPartIntensity(i, partWavelength);
            if (ownPulse > 0.0f) {
                bright = Math.max(bright, 0.6f)
                    * (1.0f + 0.9f * ownPulse * (0.6f + 0.4f * (float) Math.sin(wavelengthDeg * 2.3f + i * 1.7f)));
            }
            // For 3 units after the group start, brightness blinks between 0.6 and 0.15 of its
            // value. After that it keeps 3% of it, but not below a 0.18 floor that fades over 2002
            // to 2032.
            float flash = wavelengthDeg - layerStartTimes[starLayerIndex[i]];
            if (flash > 0.0f) {
                float floor = 0.18f * (1.0f - smoothStep01((wavelengthDeg - 2002.0f) / 30.0f));
                bright = (flash < 3.0f)
                    ? bright * ((Math.sin(flash * 9.0f + i) > 0.0) ? 0.6f : 0.15f)
                    : Math.max(bright * 0.03f, floor);
            }
            state.pieceGlow[i] = bright;
        }

        return state;
    }

    /**
     * Returns a new array holding the right-handed a × b.
     */
    public static float[] crossProduct(float[] a, float[] b) {
        return new float[] {
            a[1] * b[2] - a[2] * b[1],
            a[2] * b[0] - a[0] * b[2],
            a[0] * b[1] - a[1] * b[0]
        };
    }

    /**
     * Linear, with no clamp: 527 at t=0 and 429.5 at t=1.
     */
    public static float wavelengthRamp(float t) {
        return 527.0f + -97.5f * t;
    }

    /**
     * Clamps t to [0,1] first, so any input gives a value in [0,1].
     */
    public static float smoothStep01(float t) {
        t = t < 0.0f ? 0.0f : Math.min(1.0f, t);
        return t * t * (3.0f - 2.0f * t);
    }
}
