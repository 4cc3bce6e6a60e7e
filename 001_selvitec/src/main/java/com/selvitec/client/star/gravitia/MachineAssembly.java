/*
 * Drives a timed assembly animation for twenty parts: two precursor bodies (groups 0 and 1) and
 * three rings of six (groups 2, 3, 4). Static tables, filled once at class load, supply all the
 * data. For a time t, applyPartTransform builds a part's JOML matrix by chaining a global jitter,
 * an optional post-detach flight, the group's spin from applyGroupRotation, and the part's own
 * glide-in or settle motion. getPartIntensity and getStageBrightness give matching per-part and
 * overall brightness curves. forEachOrderedPartIn reports the parts whose event times fall in a
 * window, and no method keeps state between calls.
 */
package com.selvitec.client.star.gravitia;

import java.util.function.IntConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class MachineAssembly {
    /**
     * Phase boundaries on the shared timeline: LATCH_END starts stage brightness, CORE_END starts
     * the roll, COMPLETE_AT starts breathing and the swell, CHORUS_RAMP_BEGINS to CHORUS_END is
     * the wobble and flicker ramp, and FADE_END zeroes stage brightness.
     */
    private static final float LATCH_END = 232f;
    private static final float PRECURSOR_AWAKE = 224f;
    private static final float CORE_END = 284f;
    private static final float COMPLETE_AT = 288f;
    private static final float CHORUS_RAMP_BEGINS = 400f;
    private static final float CHORUS_END = 430f;
    private static final float FADE_END = 518f;
    /**
     * Part ids 0 and 1 are precursors, 2..7 the inner ring, 8..13 the mid ring and 14..19 the
     * outer ring; END_INNER and END_MID are the exclusive ends of the first two ring ranges.
     */
    private static final int PRECURSOR_A = 0;
    private static final int PRECURSOR_B = 1;
    private static final int END_INNER = 8;
    private static final int END_MID = 14;
    private static final int PART_COUNT = 20;
    /**
     * Per-ring tables indexed [ring][slot], where ring 0..2 and slot 0..5 map to part 2 + ring * 6
     * + slot; the static block converts the degree values to radians.
     */
    private static final float[][] orbitAngles = {
            {29.5312f, 88.5938f, 149.0625f, 209.5312f, 268.5938f, 329.0625f},
            {30.9375f, 90.0f, 146.25f, 206.7188f, 270.0f, 330.4688f},
            {28.125f, 87.1875f, 149.0625f, 209.5312f, 270.0f, 330.4688f}
    };
    private static final float[] ringRadiusScales = {1.2591f, 1.4338f, 1.6841f};
    private static final float BODY_RADIUS_A = 1.1243f;
    private static final float BODY_RADIUS_B = 1.1492f;
    private static final float[][] longitudes = {
            {40f, 89f, 139f, 205f, 270f, 335f},
            {21f, 90f, 156f, 205f, 270f, 335f},
            {38f, 87f, 140f, 205f, 270f, 335f}
    };
    private static final float[][] latitudes = {
            {18f, -12f, 15f, -10f, 15f, 10f},
            {-15f, 15f, -18f, 12f, -15f, -12f},
            {12f, -22f, 10f, -14f, 0f, 14f}
    };
    private static final int[][] tangentFlips = {
            {0, 1, 0, 1, 0, 1},
            {1, 0, 1, 0, 1, 0},
            {0, 1, 0, 1, 0, 0}
    };
    private static final float[][] rollPhaseDegrees = {
            {130f, -150f, -120f, 110f, 140f, -160f},
            {-140f, 120f, 150f, -110f, -130f, 150f},
            {120f, 180f, -130f, 140f, -150f, 120f}
    };
    private static final float[] ringSizes = {0.20f, 0.22f, 0.25f};
    private static final float[] driftScales = {0.010f, 0.012f, 0.014f};
    /**
     * Per-part arrays indexed by part id and filled by the static block; pivots, unitDirections,
     * restOffsets and rotationAxes hold x, y, z triples.
     */
    private static final float[] startTimes = new float[PART_COUNT];
    private static final float[] durations = new float[PART_COUNT];
    private static final int[] partGroups = new int[PART_COUNT];
    private static final int[] partKinds = new int[PART_COUNT];
    private static final float[] endTimes = new float[PART_COUNT];
    private static final float[] detachTimes = new float[PART_COUNT];
    private static final float[][] pivots = new float[PART_COUNT][3];
    private static final float[][] unitDirections = new float[PART_COUNT][3];
    private static final float[][] restOffsets = new float[PART_COUNT][3];
    private static final float[][] rotationAxes = new float[PART_COUNT][3];
    private static final float[] rotationAngles = new float[PART_COUNT];
    private static final float[] motionScales = new float[PART_COUNT];
    private static final float[] driftAmounts = new float[PART_COUNT];
    private static final float[] phases = new float[PART_COUNT];
    /**
     * Parallel event arrays: orderedTimes[i] is when orderedPartIds[i] fires, and with the current
     * timings the times ascend.
     */
    private static final int[] orderedPartIds;
    private static final float[] orderedTimes;
    /**
     * Group tables indexed by group 0..4: spin window, number of full turns, easing exponent, spin
     * sign, and roll tilt multiplied into the roll growth.
     */
    private static final float[] groupStarts = {232f, 234f, 236f, 240f, 244f};
    private static final float[] groupEnds = {276f, 278f, 280f, 282f, 284f};
    private static final float[] groupAmplitudes = {2.0f, 2.0f, 2.0f, 2.0f, 1.0f};
    private static final float[] groupExponents = {1.5f, 1.5f, 1.5f, 1.4f, 2.0f};
    private static final float[] groupSigns = {-1f, 1f, 1f, 1f, -1f};
    private static final float[] groupTilts = {9f, -7f, 5f, -3.6f, 2.4f};

    /**
     * orderedTimes copies startTimes only in the static block, so a later call here does not move
     * the start events reported by forEachOrderedPartIn.
     */
    public static void setPartTiming(int part, float start, float duration) {
        startTimes[part] = start;
        durations[part] = duration;
    }

    public static int getPartCount() {
        return PART_COUNT;
    }

    static {
        String[] labels = {"cage_b", "cage_a", "inner_0", "inner_1", "inner_2", "inner_3", "inner_4", "inner_5", "mid_0", "mid_1", "mid_2", "mid_3", "mid_4", "mid_5", "outer_0", "outer_1", "outer_2", "outer_3", "outer_4", "outer_5"};
        for (int part = 0; part < PART_COUNT; ++part) {
            // Maps part to group: 0 to 0, 1 to 1, 2..7 to 2, 8..13 to 3, 14..19 to 4; getPartScale
            // relies on the ring groups starting at 2.
            partGroups[part] = part == PRECURSOR_A ? PRECURSOR_A : (part == PRECURSOR_B ? PRECURSOR_B : (part < END_INNER ? 2 : (part < END_MID ? 3 : 4)));
        }
        // Starts are staggered in reveal order, and each part's active window opens at start minus
        // duration, e.g. part 6 becomes active at 130 - 14 = 116.
        setPartTiming(PRECURSOR_A, 119f, 15f);
        setPartTiming(PRECURSOR_B, 124f, 15f);
        setPartTiming(6, 130f, 14f);
        setPartTiming(5, 133f, 13f);
        setPartTiming(7, 136f, 13f);
        setPartTiming(4, 139f, 13f);
        setPartTiming(2, 142f, 13f);
        setPartTiming(3, 146f, 14f);
        setPartTiming(12, 153f, 14f);
        setPartTiming(11, 156f, 14f);
        setPartTiming(13, 160f, 14f);
        setPartTiming(10, 163f, 14f);
        setPartTiming(8, 167f, 14f);
        setPartTiming(9, 171f, 15f);
        setPartTiming(18, 180f, 15f);
        setPartTiming(17, 187f, 16f);
        setPartTiming(19, 194f, 16f);
        setPartTiming(16, 201f, 16f);
        setPartTiming(14, 208f, 16f);
        setPartTiming(15, 224f, 22f);
        // Kind 0 for precursors, 1 for the inner and mid rings, 2 for the outer ring.
        partKinds[PRECURSOR_A] = 0; partKinds[PRECURSOR_B] = 0;
        for (int r = 0; r < 6; ++r) {
            partKinds[2 + r] = 1; partKinds[8 + r] = 1; partKinds[14 + r] = 2;
        }
        // Precursors keep zero unitDirections and restOffsets, so applyPartTransform parks them on
        // the z axis.
        pivots[PRECURSOR_A] = new float[]{BODY_RADIUS_A, 0f, 0f};
        pivots[PRECURSOR_B] = new float[]{0f, BODY_RADIUS_B, 0f};
        for (int ring = 0; ring < 3; ++ring) {
            int base = 2 + ring * 6;
            for (int slot = 0; slot < 6; ++slot) {
                int part = base + slot;
                double angle = Math.toRadians(orbitAngles[ring][slot]);
                float ux = (float) Math.cos(angle), uy = (float) Math.sin(angle);
                float r = ringRadiusScales[ring];
                // The pivot lies on the ring at its radius scale in the xy plane, e.g. ring 0 slot
                // 0 at 29.53 degrees gives about (1.096, 0.621, 0).
                pivots[part] = new float[]{r * ux, r * uy, 0f};
                unitDirections[part] = new float[]{ux, uy, 0f};
                double lon = Math.toRadians(longitudes[ring][slot]);
                double lat = Math.toRadians(latitudes[ring][slot]);
                float radius = part == 15 ? 10.0f : 8.5f;
                // The rest offset is a point on a sphere of radius 8.5 (10 for part 15) taken from
                // longitude and latitude, so its length equals that radius; the glide starts
                // there.
                restOffsets[part] = new float[]{(float) (Math.cos(lon) * Math.cos(lat)) * radius, (float) (Math.sin(lon) * Math.cos(lat)) * radius, (float) Math.sin(lat) * radius};
                // Flip 0 rotates about the ring's in-plane tangent, flip 1 about the radial
                // direction.
                rotationAxes[part] = tangentFlips[ring][slot] == 0 ? new float[]{-uy, ux, 0f} : new float[]{ux, uy, 0f};
                rotationAngles[part] = (float) Math.toRadians(rollPhaseDegrees[ring][slot]);
                motionScales[part] = part == 15 ? 0.3f : ringSizes[ring];
                driftAmounts[part] = part == 15 ? 0.022f : driftScales[ring];
                phases[part] = (float) angle;
                // Ring flashes end staggered after their group's spin starts: part 2 (ring 0, slot
                // 0) gets 236 + 2 = 238, and slot 4 gets 236 + 0.
                endTimes[part] = groupStarts[ring + 2] + ((slot + 2) % 6);
            }
        }
        // Precursors end at their own group's start, 232 and 234.
        endTimes[PRECURSOR_A] = groupStarts[PRECURSOR_A]; endTimes[PRECURSOR_B] = groupStarts[PRECURSOR_B];
        detachTimes[PRECURSOR_A] = 430f; detachTimes[PRECURSOR_B] = 430.5f;
        // Detaches are 0.15 apart within a ring and the inner ring goes first: inner slot 5
        // detaches at 431.75, outer slot 0 at 433.
        for (int slot = 0; slot < 6; ++slot) {
            detachTimes[2 + slot] = 431f + 0.15f * slot;
            detachTimes[8 + slot] = 432f + 0.15f * slot;
            detachTimes[14 + slot] = 433f + 0.15f * slot;
        }
        // firstOrder lists parts by start time, so the first twenty events are the starts;
        // triggerOrder adds one part per group, fired at that group's spin end, e.g. part 3 at
        // groupEnds[2] = 280.
        int[] firstOrder = {PRECURSOR_A, PRECURSOR_B, 6, 5, 7, 4, 2, 3, 12, 11, 13, 10, 8, 9, 18, 17, 19, 16, 14, 15};
        int[] triggerOrder = {PRECURSOR_A, PRECURSOR_B, 3, 9, 15};
        int outlen = firstOrder.length + triggerOrder.length;
        orderedPartIds = new int[outlen];
        orderedTimes = new float[outlen];
        for (int i = 0; i < firstOrder.length; ++i) {
            orderedPartIds[i] = firstOrder[i];
            orderedTimes[i] = startTimes[firstOrder[i]];
        }
        for (int i = 0; i < triggerOrder.length; ++i) {
            orderedPartIds[firstOrder.length + i] = triggerOrder[i];
            orderedTimes[firstOrder.length + i] = groupEnds[partGroups[triggerOrder[i]]];
        }
    }

    /**
     * In JOML each translate or rotate multiplies on the right, so later calls act on vertices
     * first: the part's own motion is applied in the group frame, then the group spin, then any
     * detach flight, then the global jitter.
     */
    public static void applyPartTransform(int part, float t, Matrix4f out) {
        out.identity();
        if (part < 0 || part >= PART_COUNT) {
            return;
        }
        // A part is active from start - duration until 546.
        if (t < startTimes[part] - durations[part] || t >= 546f) {
            // Outside the active window the part is parked far away along its rest direction.
            float[] v = restOffsets[part];
            // The rest offset is rescaled to length 10000; precursors have zero offsets, so len is
            // 0 and they go to (0, 0, 10000) instead.
            float len = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
            float scale = len > 0f ? 10000f / len : 0f;
            out.translation(v[0] * scale, v[1] * scale, v[2] * scale + (len > 0f ? 0f : 10000f));
            return;
        }
        // bumpCurve peaks at 1 when its argument equals scale, so y dips by 0.007 at t = 225.4 and
        // then recovers.
        float offsetY = -0.007f * bumpCurve(t - PRECURSOR_AWAKE, 1.4f);
        float offsetX = 0f;
        float swell = t - COMPLETE_AT;
        // A short damped shake for 24 units after COMPLETE_AT: its amplitude ramps in over 0.5 and
        // decays with time constant 3.5.
        if (swell > 0f && swell < 24f) {
            float pulse = 0.009f * (float) Math.exp(-swell / 3.5f) * Math.min(1f, swell / 0.5f);
            offsetX += pulse * (float) Math.sin(2.1f * swell);
            offsetY += pulse * 0.6f * (float) Math.cos(1.7f * swell);
        }
        if (offsetX != 0f || offsetY != 0f) {
            out.translate(offsetX, offsetY, 0f);
        }
        float motionStart = t;
        // After detach, motionStart freezes the group spin at detachTimes, and the part flies away
        // from where its pivot sat at that instant.
        if (t > detachTimes[part]) {
            float elapsed = t - detachTimes[part];
            Matrix4f arch = new Matrix4f();
            // arch starts as identity, so center is the pivot rotated by the group at detach time
            // only, without the jitter offset.
            applyGroupRotation(partGroups[part], detachTimes[part], arch);
            Vector3f center = arch.transformPosition(pivots[part][0], pivots[part][1], pivots[part][2], new Vector3f());
            Vector3f direction;
            float speed;
            if (part == PRECURSOR_A) {
                direction = new Vector3f(0.75f, -0.45f, 0.5f).normalize();
                speed = 0.12f;
            } else if (part == PRECURSOR_B) {
                direction = new Vector3f(-0.8f, 0.5f, -0.3f).normalize();
                speed = 0.12f;
            } else {
                // Ring parts fly outward along their pivot's direction, with z skewed by up to
                // ±0.4 of center's length from fixed noise; speed varies ±20% around a per-ring
                // base.
                direction = new Vector3f(center.x, center.y, center.z + (hashNoise01(part, 1) - 0.5f) * 0.8f * center.length()).normalize();
                speed = (partGroups[part] == 2 ? 0.16f : (partGroups[part] == 3 ? 0.14f : 0.12f)) * (0.8f + 0.4f * hashNoise01(part, 2));
            }
            // Distance saturates at speed * 45, e.g. 5.4 for speed 0.12, and reaches about 63% of
            // that after 45 units.
            float launched = speed * 45f * (1f - (float) Math.exp(-elapsed / 45f));
            // Tumble axis and rate (6 to 14 degrees per unit) come from hash slots 3..6, so they
            // stay fixed per part across frames.
            float axisX = 2f * hashNoise01(part, 3) - 1f, axisY = 2f * hashNoise01(part, 4) - 1f, axisZ = 2f * hashNoise01(part, 5) - 1f;
            float axisLen = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
            float tumble = (float) Math.toRadians(6.0 + 8.0 * hashNoise01(part, 6)) * elapsed;
            // The translate-rotate-translate sandwich tumbles the part around center, then shifts
            // it along the flight direction.
            out.translate(center.x + direction.x * launched, center.y + direction.y * launched, center.z + direction.z * launched);
            if (axisLen > 0.0001f) {
                out.rotate(tumble, axisX / axisLen, axisY / axisLen, axisZ / axisLen);
            }
            out.translate(-center.x, -center.y, -center.z);
            motionStart = detachTimes[part];
        }
        applyGroupRotation(partGroups[part], motionStart, out);
        // For ring parts, negative age means still gliding in; non-negative age adds an outward
        // nudge along the ring direction that peaks at age 1.2 with size driftAmounts.
        float age = t - startTimes[part];
        float[] direction = unitDirections[part];
        if (part != PRECURSOR_A && part != PRECURSOR_B) {
            if (age >= 0f) {
                float formProgress = driftAmounts[part] * bumpCurve(age, 1.2f);
                if (formProgress != 0f) {
                    out.translate(direction[0] * formProgress, direction[1] * formProgress, direction[2] * formProgress);
                }
            } else {
                // All but the last 3 units of the window follow a curve in from the rest offset,
                // and the last 3 pull the remaining offset to zero, e.g. part 6 glides over
                // 116..127 and settles over 127..130.
                float glide = durations[part] - 3f;
                float glideAge = t - (startTimes[part] - durations[part]);
                float spin = 0f;
                float x, y, z;
                float reach = motionScales[part];
                if (glideAge < glide) {
                    // A cubic ease-out drives a quadratic Bezier from rest (eased 0) through
                    // control point direction * sweep to direction * reach (eased 1), which
                    // matches the settle phase's start; for the inner ring sweep is 0.20 + 0.4 *
                    // 8.5 = 3.6.
                    float time = glideAge / glide, remaining = 1f - time, eased = 1f - remaining * remaining * remaining;
                    float inverse = 1f - eased;
                    float[] rest = restOffsets[part];
                    float startLen = (float) Math.sqrt(rest[0] * rest[0] + rest[1] * rest[1] + rest[2] * rest[2]);
                    float sweep = reach + 0.4f * startLen;
                    x = inverse * inverse * rest[0] + inverse * 2f * eased * direction[0] * sweep + eased * eased * direction[0] * reach;
                    y = inverse * inverse * rest[1] + inverse * 2f * eased * direction[1] * sweep + eased * eased * direction[1] * reach;
                    z = inverse * inverse * rest[2] + inverse * 2f * eased * direction[2] * sweep + eased * eased * direction[2] * reach;
                    // Spin fades cubically in glide time, from the full roll phase to zero at the
                    // end of the glide.
                    spin = (1f - time) * (1f - time) * (1f - time);
                } else {
                    // pull falls from 1 to 0 over the last 3 units, so the offset reaches zero
                    // exactly at startTimes.
                    float time = (glideAge - glide) / 3f, pull = 1f - time * time;
                    x = reach * pull * direction[0];
                    y = reach * pull * direction[1];
                    z = reach * pull * direction[2];
                }
                out.translate(x, y, z);
                if (spin != 0f) {
                    float[] pivot = pivots[part];
                    float[] axis = rotationAxes[part];
                    // Rotates about the pivot rather than the origin by translating to it and
                    // back.
                    out.translate(pivot[0], pivot[1], pivot[2]).rotate(rotationAngles[part] * spin, axis[0], axis[1], axis[2]).translate(-pivot[0], -pivot[1], -pivot[2]);
                }
            }
        } else {
            // After start, precursors sway by a decaying 6 degrees. Before start they drop in from
            // 8.5 units along y (A) or x (B) over duration - 4 units while held at a quarter turn,
            // then unwind that turn over the last 4.
            float elapsed = t - startTimes[part];
            boolean endFront = part == PRECURSOR_A;
            if (elapsed >= 0f) {
                float sway = (float) Math.toRadians(6f) * decayingSine(elapsed, 2f, 1.8f);
                if (endFront) out.rotateX(-sway); else out.rotateY(sway);
            } else {
                float glide = durations[part] - 4f;
                float glideAge = t - (startTimes[part] - durations[part]);
                float x = 0f, blend = 1f;
                if (glideAge < glide) {
                    float remaining = 1f - glideAge / glide;
                    x = 8.5f * remaining * remaining * remaining;
                } else {
                    float time = (glideAge - glide) / 4f;
                    blend = 1f - time * time;
                }
                if (endFront) out.translate(0f, x, 0f).rotateX(1.5707964f * blend); else out.translate(x, 0f, 0f).rotateY(-1.5707964f * blend);
            }
        }
    }

    /**
     * Returns 0 before start. Until endTimes it returns a flash decaying from 0.85 with time
     * constant 2.2. Afterwards it ramps to 1 over one unit with a 65% dip centred 1.6 after
     * endTimes, with breathing, chorus flicker and detach fade layered on and the result clamped
     * to 0..1.
     */
    public static float getPartIntensity(int part, float t) {
        if (part < 0 || part >= PART_COUNT) {
            return 0f;
        }
        float birth = startTimes[part];
        if (t < birth) {
            return 0f;
        }
        float i;
        if (t < endTimes[part]) {
            i = Math.max(0.02f, 0.85f * (float) Math.exp(-(t - birth) / 2.2f));
        } else {
            float k = t - endTimes[part];
            // e.g. k = 1.6 gives spike 1, so i = 0.35; at k = 3 spike is near 0 and i is about 1.
            float spike = (float) Math.exp(-((k - 1.6f) / 0.5f) * ((k - 1.6f) / 0.5f));
            i = Math.max(0.02f, clamp01(k) * (1f - 0.65f * spike));
            if (t >= COMPLETE_AT) {
                // Breathing of ±15% with period 16, offset per part by its ring angle; precursors
                // have phase 0.
                i *= 0.85f + 0.15f * (float) Math.cos((t - COMPLETE_AT) * Math.PI * 2.0 / 16.0 - phases[part]);
            }
        }
        if (t >= CHORUS_RAMP_BEGINS && t < detachTimes[part]) {
            // The chance of halving grows as 0.35 * k squared, reaching 0.35 at t = 430; slot
            // changes every 2 units, so each dimming holds for that span.
            float k = (t - CHORUS_RAMP_BEGINS) / 30f;
            int slot = (int) Math.floor(t * 0.5f);
            if (hashNoise01(part, slot) < 0.35f * k * k) {
                i *= 0.5f;
            }
        }
        // Detach overrides everything: full brightness for 1.5 units, then decay with time
        // constant 2.5.
        if (t >= detachTimes[part]) {
            float fade = t - detachTimes[part];
            i = fade < 1.5f ? 1f : (float) Math.exp(-(fade - 1.5f) / 2.5f);
        }
        return clamp01(i);
    }

    /**
     * Eased rise over 232..284 (exponent 1.8), full over 284..288, a settle from 1 toward about
     * 0.45 with a slow ±0.04 wave, a quadratic rise from 0.45 to 1 over 400..430, then an
     * exponential fade with time constant 4 until 518 and 0 after.
     */
    public static float getStageBrightness(float t) {
        if (t < LATCH_END) {
            return 0f;
        }
        if (t < CORE_END) {
            return (float) Math.pow((t - LATCH_END) / 52f, 1.8);
        }
        if (t < COMPLETE_AT) {
            return 1f;
        }
        if (t < CHORUS_RAMP_BEGINS) {
            float v = 0.45f + 0.04f * (float) Math.sin((t - COMPLETE_AT) * Math.PI * 2.0 / 24.0);
            return v + (1f - v) * (float) Math.exp(-(t - COMPLETE_AT) / 3.5f);
        }
        if (t < CHORUS_END) {
            float k = (t - CHORUS_RAMP_BEGINS) / 30f;
            return 0.45f + 0.55f * k * k;
        }
        return t < FADE_END ? (float) Math.exp(-(t - CHORUS_END) / 4f) : 0f;
    }

    /**
     * The window is half-open, (lo, hi], so consecutive frame times report each event once; a part
     * may still be reported twice overall, once at its start and once as a group trigger.
     */
    public static void forEachOrderedPartIn(float lo, float hi, IntConsumer sink) {
        for (int i = 0; i < orderedTimes.length; ++i) {
            if (orderedTimes[i] > lo && orderedTimes[i] <= hi) {
                sink.accept(orderedPartIds[i]);
            }
        }
    }

    public static int getPartKind(int part) {
        return part >= 0 && part < PART_COUNT ? partKinds[part] : 0;
    }

    /**
     * Before the group's start, out is left unchanged.
     */
    public static void applyGroupRotation(int group, float t, Matrix4f out) {
        if (t < groupStarts[group]) {
            return;
        }
        if (t < groupEnds[group]) {
            // The angle grows as a power of progress up to amplitude full turns, e.g. group 2
            // turns twice over 236..280 and lands on a multiple of 2π, so the settled branch
            // continues from the same orientation.
            float eased = (float) (2.0 * Math.PI * Math.pow((t - groupStarts[group]) / (groupEnds[group] - groupStarts[group]), groupExponents[group]));
            float angle = groupSigns[group] * groupAmplitudes[group] * eased;
            // reach ramps the side tilts in over the first 8 units and out between end - 12 and
            // end - 3, so they are gone before the spin ends.
            float reach = smoothstep((t - groupStarts[group]) / 8f) * (1f - smoothstep((t - groupEnds[group] + 12f) / 9f));
            switch (group) {
                case PRECURSOR_A -> out.rotateX(angle);
                case PRECURSOR_B -> out.rotateY(angle);
                case 2 -> out.rotateY(0.24f * reach).rotateZ(0.8f * reach).rotateX(angle);
                case 3 -> out.rotateY(angle).rotateZ(-0.6f * reach).rotateX(0.44f * reach);
                default -> out.rotateY(0.12f * reach).rotateX(angle);
            }
        } else {
            float envelope;
            // Chorus wobble: envelope rises as a 1.5 power from 0 at 400 to 1 at 430 and then
            // holds; amplitude is 4.5 degrees, and sweep shifts each group's phase by 1.7 radians.
            if (t > CHORUS_RAMP_BEGINS) {
                envelope = (float) Math.pow(Math.min(t, CHORUS_END) - CHORUS_RAMP_BEGINS, 1.5) / (float) Math.pow(30.0, 1.5);
                float slopeRad = (float) Math.toRadians(4.5) * envelope, sweep = group * 1.7f;
                out.rotateX(slopeRad * (float) Math.sin((t - CHORUS_RAMP_BEGINS) * Math.PI * 2.0 / 9.0 + sweep));
                out.rotateY(slopeRad * (float) Math.cos((t - CHORUS_RAMP_BEGINS) * Math.PI * 2.0 / 11.0 + sweep));
            }
            out.rotateZ(getRollAngle(group, t));
            // Post-spin ring-down of ±6 degrees as a decaying sine with half-period 2.4, in the
            // spin's sign, about y for groups 1 and 3 and about x for the others.
            envelope = groupSigns[group] * (float) Math.toRadians(6.0) * decayingSine(t - groupEnds[group], 2.4f, 2.2f);
            if (envelope != 0f) {
                if (group == PRECURSOR_B || group == 3) out.rotateY(envelope); else out.rotateX(envelope);
            }
        }
    }

    /**
     * Ring parts read ringRadiusScales[group - 2]; out-of-range ids return 1.
     */
    public static float getPartScale(int part) {
        return part == PRECURSOR_A ? BODY_RADIUS_A : (part == PRECURSOR_B ? BODY_RADIUS_B : (part >= 0 && part < PART_COUNT ? ringRadiusScales[partGroups[part] - 2] : 1f));
    }

    /**
     * Difference over one unit in the steady pre-chorus phase, in radians per unit; for group 0 it
     * is about 9 * exp(-0.625), roughly 4.8 degrees.
     */
    public static float getRollRate(int group) {
        return getRollAngle(group, 388.5f) - getRollAngle(group, 387.5f);
    }

    /**
     * Returns 0 before 284, then tilts 6 degrees against the tilt's sign over 284..288. Next it
     * overshoots to 18 degrees via easeOutBack within 2.5 units, plus groupTilts times a growth
     * that eases toward 160 degrees until 400, then accelerates until 434 and freezes.
     */
    public static float getRollAngle(int group, float t) {
        float growthSign = Math.signum(groupTilts[group]);
        if (t < CORE_END) {
            return 0f;
        }
        if (t < COMPLETE_AT) {
            return -growthSign * (float) Math.toRadians(6f) * smoothstep((t - COMPLETE_AT + 4f) / 4f);
        }
        float rate = easeOutBack(Math.min(1f, (t - COMPLETE_AT) / 2.5f));
        float degrees = -6f + 24f * rate;
        float growthDegrees;
        if (t <= CHORUS_RAMP_BEGINS) {
            growthDegrees = 160f * (1f - (float) Math.exp(-(t - COMPLETE_AT) / 160f));
        } else {
            // exp(-0.7) matches the earlier curve at t = 400, since (400 - 288) / 160 = 0.7, and
            // the added term starts with the same slope; at t = 430 the added part is 30 + 27000 /
            // 1800 = 45 before scaling.
            float scale = -0.7f, pastExp = (float) Math.exp(scale);
            float peak = Math.min(t, 434f) - CHORUS_RAMP_BEGINS;
            growthDegrees = 160f * (1f - pastExp) + pastExp * (peak + peak * peak * peak / 1800f);
        }
        return (float) Math.toRadians(growthSign * degrees + groupTilts[group] * growthDegrees);
    }

    public static float clamp01(float t) {
        return t < 0f ? 0f : Math.min(1f, t);
    }

    public static float smoothstep(float t) {
        float c = clamp01(t);
        return c * c * (3f - 2f * c);
    }

    /**
     * Zero for t ≤ 0, rises to its peak of 1 at t = scale, then decays exponentially.
     */
    public static float bumpCurve(float t, float scale) {
        return t <= 0f ? 0f : t / scale * (float) Math.exp(1f - t / scale);
    }

    /**
     * Zero for t ≤ 0; otherwise a sine whose half-period is period, under an exponential envelope
     * with time constant decay.
     */
    public static float decayingSine(float t, float period, float decay) {
        return t <= 0f ? 0f : (float) (Math.sin(Math.PI * t / period) * Math.exp(-t / decay));
    }

    /**
     * Overshooting ease: 0 at t = 0, 1 at t = 1, and above 1 just before the end.
     */
    public static float easeOutBack(float t) {
        float k = t - 1f;
        return 1f + k * k * (2.70158f * k + 1.70158f);
    }

    // Deterministic pseudo-random value in [0, 1) derived from the part and slot.
    public static float hashNoise01(int part, int slot) {
        // Long arithmetic wraps on overflow; three xor-shift and multiply rounds mix part and
        // slot.
        long value = part * -7046029254386353131L + slot * -4417276706812531889L + 1609587929392839161L;
        value = (value ^ (value >>> 33)) * -49064778989728563L;
        value = (value ^ (value >>> 33)) * -4265267296055464877L;
        value ^= value >>> 33;
        // Keeps the top 24 bits and divides by 2^24, giving values in [0, 1).
        return (float) (value >>> 40) / 16777216f;
    }
}
