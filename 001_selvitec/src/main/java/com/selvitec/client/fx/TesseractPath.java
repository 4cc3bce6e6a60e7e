/*
 * Computes a scripted camera flight and shader inputs for a time value ct across four nested
 * coordinate scales, identified by Cam.kind 0 to 3. camera picks one of four segments by ct: a
 * log-distance zoom before EARTH_END, a Hermite arc in the galactic disc basis until TAIL_START, a
 * tail path in the local map frame until EXIT_START, then a log-spaced approach along skewPoint.
 * uniforms calls camera once, rebuilds the camera position in every other scale, and pushes
 * vectors and packed vec4 groups through the supplied callback. The engine sphere comes from
 * engineCore, which both engine() and engineSphere use. The static key tables must initialise in
 * declaration order, since TAIL_AIM and TAIL_POS read ARC_AIM and ARC_POS.
 */
package com.selvitec.client.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** Camera paths and shader parameters for the tesseract sequence. */
public final class TesseractPath {
    /**
     * Timeline keys in ct units; EARTH_END, TAIL_START and EXIT_START split the camera segments.
     * SCALE_SWITCH and ENGINE_END lie past END, so engine() keeps reporting after engineSphere has
     * started returning null at END.
     */
    public static final float MARK = 9f, LEAD_IN = 36f, COVER_START = 40f, DESCENT_START = 52f,
            SUN_CUT = 118f, EARTH_END = 130f,
            RISE_START = 150f, SHIFT_START = 210f, FOLD_START = 248f, FOLD_END = 262f,
            CHARGE_START = 278f, ENGINE_REF = 288f, TAIL_START = 290f, EXIT_START = 336f,
            END = 358f, SCALE_SWITCH = 398f, ENGINE_END = 426f;
    /**
     * Converts engineCore's Earth-radius units to metres in engine().
     */
    public static final double EARTH_RADIUS_M = 6_371_000;

    private static final StarPath.V UP = StarPath.L, NORTH = StarPath.NU, ASIDE = StarPath.ASIDE,
            GALAXY_N = StarPath.GALAXY_N, ECLIPTIC_N = StarPath.ECLIPTIC_N, SUN_DIR = StarPath.SUN_DIR;

    private static final StarPath.V EARTH_S = StarPath.EARTH_S;
    private static final StarPath.V SUN_G = StarPath.SUN_G;
    private static final StarPath.V TO_CENTRE = StarPath.TO_CENTRE;

    private static final StarPath.V SATURN_POLE = StarPath.SATURN_POLE;
    private static final StarPath.V MOON_E = StarPath.MOON_E;
    private static final StarPath.V[] PLANET_S = StarPath.PLANET_S;
    /**
     * uniforms casts PLANETS[i][2] to Double, so that column must hold Double values, and PLANETS
     * must be at least as long as PLANET_S.
     */
    private static final Object[][] PLANETS = StarPath.PLANETS;
    private static final StarPath.V[] EARTH_AXES = StarPath.EARTH_AXES;

    /** Starting direction of the camera offset near the ground. */
    private static final StarPath.V TILT_SEED = UP.add(ASIDE.mul(0.3)).norm();
    /** The corridor centreline's galactic direction. */
    private static final StarPath.V TILT_AXIS =
        tilt(TILT_SEED, ECLIPTIC_N, 55);
    /** In-plane axes of the galactic disc frame, built from TILT_AXIS. */
    static final StarPath.V PLANE_X = TILT_AXIS.sub(GALAXY_N.mul(TILT_AXIS.dot(GALAXY_N))).norm();
    /**
     * PLANE_X is TILT_AXIS with its GALAXY_N component removed, so it lies in the disc; PLANE_Z
     * completes the triple used by basisVec, toLocal, toRing and fromRing, which is orthonormal
     * when GALAXY_N is unit length.
     */
    static final StarPath.V PLANE_Z = PLANE_X.cross(GALAXY_N);
    /** Spin axis: TILT_AXIS tilted 35deg toward GALAXY_N. */
    private static final StarPath.V SPIN_AXIS = tilt(TILT_AXIS, GALAXY_N, 35);
    /** Mouth position in the Earth frame. */
    private static final StarPath.V LIFT = UP.mul(7.5);
    /** Lateral drift direction for the exit path. */
    private static final StarPath.V SKEW = ASIDE.mul(5.4).add(NORTH.mul(2.4)).norm();

    /** Third axis of the local map frame (ASIDE, UP, CROSS_AXIS). */
    static final StarPath.V CROSS_AXIS = ASIDE.cross(UP);

    /** Zoom distance keys, log10 kilometres. */
    private static final double[] SCALE_T =
        {40, 52, 58, 62, 66, 72, 78, 82, 88, 94, 100, 108, 114, 120, 126, 130};
    /**
     * One entry per SCALE_T key; pchip interpolates these logs and zoomCamera raises 10 to the
     * result, so distance changes geometrically between keys. Entries 14 and 15 also seed
     * ARC_POS's first two radii.
     */
    private static final double[] SCALE_LOG = {
        StarPath.log(12.742), StarPath.log(127.42), StarPath.log(6371.0), StarPath.log(38226.0),
        StarPath.log(509680.0), StarPath.log(5.983914828E08), StarPath.log(2.9919574139999996E10),
        StarPath.log(4.73035E15), StarPath.log(7.56856E17), StarPath.log(1.702926E18),
        StarPath.log(7.56856E18), StarPath.log(3.78428E19), StarPath.log(8.51463E19),
        StarPath.log(1.513712E20), StarPath.log(2.1286575E20), StarPath.log(2.365175E20)
    };

    /** Arc keys in the galactic frame. */
    private static final double[] ARC_T = {126, 130, 140, 150, 160, 175, 190, 205, 220, 235,
                                           250, 262, 272, 280, 286, 290};
    /**
     * Centre of whichever frame is in use; ORIGIN.sub(p) gives that centre relative to a camera at
     * p.
     */
    private static final StarPath.V ORIGIN = StarPath.V0;
    /** Arc aim points in the disc basis. */
    private static final StarPath.V[] ARC_AIM = {
        ORIGIN, ORIGIN, basisVec(0,1,0), basisVec(0,16,0), basisVec(0,24,0), basisVec(0,26,0),
        basisVec(0,26,0), basisVec(0,24,0), basisVec(0,6,0), basisVec(0,-6,0), basisVec(0,-10,0),
        basisVec(0,-8,0), basisVec(0,-22,0), basisVec(0,-40,0), basisVec(0,-60,0), basisVec(0,-70,0)
    };

    // --- engine ---
    /** Engine height keys along GALAXY_N before the charge. */
    private static final double[] ENGINE_T =
        {130, 212, 236, 252, 262, 270, 278};
    /**
     * Heights paired with ENGINE_T. The last two pairs also set engineCore's starting slope: -(-30
     * - -18) / (278 - 270) = 1.5 per unit, times RING_BODY_GAIN.
     */
    private static final double[] ENGINE_DEG =
        {26, 26, 15, 10, 2, -18, -30};
    /** Tail keys; the first two aims are the arc's aims mapped into the ring frame. */
    private static final double[] TAIL_T = {286, 290, 298, 308, 320, 336};
    /**
     * The tail is only sampled from 290, so the 286 entry only shapes the central-difference
     * tangent at 290. The entry at 290 is the arc's final aim mapped into the ring frame, which
     * keeps the aim continuous at the hand-off.
     */
    private static final StarPath.V[] TAIL_AIM = {
        toRing(ARC_AIM[14], 286), toRing(ARC_AIM[15], 290),
        UP.mul(4.4), UP.mul(3.8), UP.mul(3.0), UP.mul(2.6)
    };
    /** Exit keys, log10 distance along the skew path. */
    private static final double[] FAR_T = {EXIT_START, 342, 347, 351, 355, END};
    /**
     * The exit distance shrinks from 0.5 at EXIT_START to 0.0001 at END. The first key matches
     * TAIL_POS's final skewPoint(0.5), so position is continuous at 336.
     */
    private static final double[] FAR_LOG = {
        StarPath.log(0.5), StarPath.log(0.2), StarPath.log(0.05), StarPath.log(0.008),
        StarPath.log(0.0008), StarPath.log(0.0001)
    };
    /** Arc positions per key; the first two continue the zoom at t = 126 and 130. */
    private static final StarPath.V[] ARC_POS;
    static {
        double ang = Math.toRadians(35);
        // Zoom distances at keys 126 and 130 are divided by the same factor zoomCamera's kind-3
        // branch uses, so the arc starts at the zoom's own distance scale.
        double po = Math.pow(10, SCALE_LOG[14]) / 9.4607e18, pc = Math.pow(10, SCALE_LOG[15]) / 9.4607e18;
        // Coordinates go through basisVec. The last three points pull toward the GALAXY_N axis and
        // finish at -30 along it, the value spinOffset reaches once bodyParams is complete.
        ARC_POS = new StarPath.V[] {
            basisVec(po * Math.cos(ang), po * Math.sin(ang), 0),
            basisVec(pc * Math.cos(ang), pc * Math.sin(ang), 0),
            basisVec(26, 18, 2), basisVec(26.5, 21, 5), basisVec(24.5, 23, 10), basisVec(18, 24.5, 16),
            basisVec(8, 26.5, 20), basisVec(-3, 30, 20.5), basisVec(-18, 40, 26), basisVec(-30, 48, 32),
            basisVec(-32, 50, 33), basisVec(-20, 38, 22), basisVec(-6, 16, 7),
            basisVec(-1.5, 0, 1.5), basisVec(-0.3, -16, 0.3), basisVec(0, -30, 0)
        };
    }
    /**
     * Starts at the arc position for 286 mapped into the ring frame, passes through LIFT at
     * TAIL_START, and ends at skewPoint(0.5), where the exit path begins.
     */
    private static final StarPath.V[] TAIL_POS = {
        toRing(ARC_POS[14], 286), LIFT,
        UP.mul(6.4).add(SKEW.mul(3.2)), UP.mul(4.4).add(SKEW.mul(5.2)),
        UP.mul(2.4).add(SKEW.mul(4.6)), skewPoint(0.5)
    };

    /**
     * kind selects the scale; rangeKm gives each kind's unit in km. fov is in degrees, and frame()
     * builds fwd, up and right as an orthonormal set.
     */
    record Cam(int kind, StarPath.V pos, StarPath.V fwd, StarPath.V up, StarPath.V right,
               double fov) {}

    /** Reveal label with the body's position relative to the camera. */
    record Tag(String name, String detail, StarPath.V rel) {}

    private TesseractPath() {}

    public static float cover(float ct) {
        // A linear ramp over 12 units. For example ct = 46 gives 0.5, it reaches 1 at 52, and it
        // drops back to 0 from END on.
        return (ct < COVER_START || ct >= END) ? 0f : StarPath.clampF((ct - COVER_START) / 12f, 0f, 1f);
    }

    /**
     * One tesseract corner after three 4D rotations, a perspective projection
     * from w and a final rotation about y. Returns {x, y, z, w}.
     */
    public static double[] corner(int index, double[] angles) {
        // Bits 0 to 3 of index pick the sign of x, y, z and w, so indices 0 to 15 give the 16
        // vertices. For example 5 (0101) gives x = 1, y = -1, z = 1, w = -1.
        double x = ((index & 1) == 0) ? -1 : 1, y = ((index & 2) == 0) ? -1 : 1;
        double z = ((index & 4) == 0) ? -1 : 1, w = ((index & 8) == 0) ? -1 : 1;
        // Rotations run in the xw, yw and zw planes in turn, each carrying forward the updated w.
        // angles needs at least four entries.
        double c = Math.cos(angles[0]), s = Math.sin(angles[0]);
        double x1 = x * c - w * s, w1 = x * s + w * c;
        c = Math.cos(angles[1]); s = Math.sin(angles[1]);
        double y1 = y * c - w1 * s, w2 = y * s + w1 * c;
        c = Math.cos(angles[2]); s = Math.sin(angles[2]);
        double z1 = z * c - w2 * s, w3 = z * s + w2 * c;
        // The rotations keep the 4D length at 2, so |w3| ≤ 2 and the denominator stays between 1.2
        // and 5.2. f therefore ranges from about 0.615 to 2.667.
        double f = 3.2 / (3.2 - w3);
        double x2 = x1 * f * 2.2 * 0.5, y2 = y1 * f * 2.2 * 0.5, z2 = z1 * f * 2.2 * 0.5;
        // A final rotation in the xz plane. w3 is returned unprojected so callers can still use
        // the depth along w.
        c = Math.cos(angles[3]); s = Math.sin(angles[3]);
        return new double[] { x2 * c - z2 * s, y2, x2 * s + z2 * c, w3 };
    }

    /**
     * Engine state in metres: {distance, radius, inside flag, mouth height, band}.
     */
    public static double[] engine(float ct, double scale) {
        // Uses ENGINE_REF rather than CHARGE_START, so this descent runs 10 units later than the
        // one engineSphere draws.
        double[] core = engineCore(ct, ENGINE_REF, scale);
        boolean inside = ct >= 286f && ct < ENGINE_END;
        // Fields in metres: descent height and radius, the flag for 286 ≤ ct < ENGINE_END, the
        // mouth height LIFT.len() - 1, and band(), which peaks at 2.2 radii.
        return new double[] {
            core[0] * EARTH_RADIUS_M, core[1] * EARTH_RADIUS_M, inside ? 1 : 0,
            (LIFT.len() - 1.0) * EARTH_RADIUS_M, band(ct, ENGINE_REF) * EARTH_RADIUS_M
        };
    }

    /** Uploads the shader uniforms for time ct. */
    public static void uniforms(float ct, float cover, float seed,
                                BiConsumer<String, float[]> set) {
        Cam c = camera(ct);
        // fov is in degrees; for example 60 gives tan 30° ≈ 0.577, which is sent as T0.x.
        double tanHalf = Math.tan(Math.toRadians(c.fov()) * 0.5);
        set.accept("CamFwd", c.fwd().f());
        set.accept("CamUp", c.up().f());
        set.accept("CamRight", c.right().f());

        // Each step outward adds the inner frame's centre (EARTH_S, then SUN_G) and scales by a
        // unit ratio, and the inward steps use the reciprocal ratios. Kind-3 coordinates are 1000
        // times smaller than kind 2, hence the ×1000 in the default branch.
        StarPath.V earthP, sunP, galactoP;
        switch (c.kind()) {
            case 0 -> {
                earthP = c.pos();
                sunP = EARTH_S.add(earthP.mul(4.258750455597227e-05));
                galactoP = SUN_G.add(sunP.mul(1.5812558341348946e-08));
            }
            case 1 -> {
                sunP = c.pos();
                earthP = sunP.sub(EARTH_S).mul(23481.065876628472);
                galactoP = SUN_G.add(sunP.mul(1.5812558341348946e-08));
            }
            case 2 -> {
                galactoP = c.pos();
                sunP = galactoP.sub(SUN_G).mul(6.3240873387645096E07);
                earthP = sunP.sub(EARTH_S).mul(23481.065876628472);
            }
            default -> {
                galactoP = c.pos().mul(1000.0);
                sunP = galactoP.sub(SUN_G).mul(6.3240873387645096E07);
                earthP = sunP.sub(EARTH_S).mul(23481.065876628472);
            }
        }
        // The galactic position in kind-3 units, matching spinOffset and engineSphere's kind-3
        // output.
        StarPath.V galFloorP = galactoP.mul(0.001);

        // Positions are uploaded relative to the camera in each scale's frame.
        set.accept("EarthRel", ORIGIN.sub(earthP).f());
        // MOON_E, the Earth axes, SunDir and SiteN are fixed vectors, so only the camera-relative
        // offsets change with ct.
        set.accept("MoonRel", MOON_E.sub(earthP).f());
        set.accept("EarthX", EARTH_AXES[0].f());
        set.accept("EarthY", EARTH_AXES[1].f());
        set.accept("EarthZ", EARTH_AXES[2].f());
        set.accept("SunDir", SUN_DIR.f());
        set.accept("SiteN", UP.f());
        set.accept("SunRelS", ORIGIN.sub(sunP).f());
        // One vec4 per planet: xyz is its offset from the camera in the sun frame, and w is
        // PLANETS[i][2] divided by the sun frame's km unit.
        float[] planets = new float[PLANET_S.length * 4];
        for (int i = 0; i < PLANET_S.length; i++) {
            StarPath.V off = PLANET_S[i].sub(sunP);
            planets[i * 4] = (float) off.x();
            planets[i * 4 + 1] = (float) off.y();
            planets[i * 4 + 2] = (float) off.z();
            planets[i * 4 + 3] = (float) (((Double) PLANETS[i][2]) / 1.495978707E08);
        }
        set.accept("Planet", planets);
        set.accept("Ecliptic", ECLIPTIC_N.f());
        set.accept("SaturnPole", SATURN_POLE.f());
        set.accept("GalaxyN", GALAXY_N.f());
        set.accept("ToCentre", TO_CENTRE.f());
        set.accept("CentreRel", ORIGIN.sub(galactoP).f());
        set.accept("SunRelG", SUN_G.sub(galactoP).f());
        set.accept("FloorRel", ORIGIN.sub(galFloorP).f());
        set.accept("BulkX", PLANE_X.f());
        set.accept("BulkZ", PLANE_Z.f());
        set.accept("MapX", ASIDE.f());
        set.accept("MapY", UP.f());
        set.accept("MapZ", CROSS_AXIS.f());
        set.accept("MouthE", LIFT.f());

        double[] body = bodyParams(ct);
        // In kind 0 the mouth is LIFT in the Earth frame. In every other kind it is the spun body
        // offset, compared against the kind-3 floor position.
        StarPath.V mouthR = c.kind() == 0
                ? LIFT.sub(earthP)
                : spinOffset(ct).sub(galFloorP);
        set.accept("MouthRel", mouthR.f());

        // The engine centre is made camera-relative in the same frame engineSphere used: Earth
        // frame for kind 0, kind-3 units otherwise.
        double[] eng = engineSphere(ct, c);
        StarPath.V engX = c.kind() == 0 ? ASIDE : PLANE_X;
        StarPath.V engY = c.kind() == 0 ? UP : GALAXY_N;
        StarPath.V engZ = c.kind() == 0 ? CROSS_AXIS : PLANE_Z;
        if (eng != null) {
            StarPath.V centre = new StarPath.V(eng[0], eng[1], eng[2])
                    .sub(c.kind() == 0 ? earthP : galFloorP);
            set.accept("EngC", new float[] { (float) centre.x(), (float) centre.y(),
                                              (float) centre.z(), (float) eng[3] });
        } else {
            // No engine sphere: placeholder at the origin.
            set.accept("EngC", new float[] { 0, 0, 0, 1 });
        }
        set.accept("EngX", engX.f());
        set.accept("EngY", engY.f());
        set.accept("EngZ", engZ.f());

        // 48 vec4s filled by TesseractEngine.write for this ct.
        float[] engine = new float[192]; // 48 vec4s
        TesseractEngine.write(ct, engine);
        set.accept("Eng", engine);

        float grand = StarPath.smoothF((ct - 102f) / 14f);
        // Window edges at 326, 340, 368 and 378; the last two lie past END.
        float tearW = StarPath.window(ct, EXIT_START - 10f, EXIT_START + 4f,
                                      EXIT_START + 32f, EXIT_START + 42f);
        // Edges at 268, 276, 292 and 298.
        float fold = StarPath.window(ct, FOLD_END + 6f, FOLD_END + 14f,
                                     TAIL_START + 2f, TAIL_START + 8f);
        float mw = StarPath.window(ct, 62f, 66f,
                                   102f, SUN_CUT);

        // T0.w takes the caller's cover. T1.z below recomputes cover's ramp without the END
        // cut-off.
        set.accept("T0", new float[] { (float) tanHalf, ct / 20f, seed, cover });
        // T1.y is 1 only in the two innermost scales, kinds 0 and 1.
        set.accept("T1", new float[] {
            c.kind(), c.kind() <= 1 ? 1f : 0f,
            StarPath.clampF((ct - COVER_START) / 12f, 0f, 1f),
            0.2727f
        });
        set.accept("T2", new float[] {
            0.004650467f, grand, 10f, tearW
        });
        set.accept("T3", new float[] {
            (float) body[0], (float) body[1], (float) body[2], (float) body[3]
        });
        // 11/45 equals RING_BODY_GAIN.
        set.accept("T4", new float[] {
            (float) (11.0 / 45.0), (float) bandAt(ct),
            eng != null ? 1f : 0f, tintWindow(ct)
        });
        // T5.w switches to 1 from EARTH_END, where camera leaves the zoom.
        set.accept("T5", new float[] { fold, mw, 8f, ct >= EARTH_END ? 1f : 0f });
        // A smooth ramp starting at SUN_CUT + 2 = 120 and running over 14 units.
        set.accept("T6", new float[] {
            StarPath.smoothF((ct - SUN_CUT - 2f) / 14f), 0f, 0f, 0f
        });
    }

    static Cam camera(float ct) {
        if (ct < EARTH_END) return zoomCamera(ct);
        if (ct < TAIL_START) {
            // Galactic arc; near the end the up hint rolls toward the exit direction.
            StarPath.V p = vecHermite(ct, ARC_T, ARC_POS);
            StarPath.V aim = vecHermite(ct, ARC_T, ARC_AIM);
            // The shoulder rises over 266 to 282 and rolls the up hint from GALAXY_N toward
            // -PLANE_X + PLANE_Z.
            double shoulder = ramp(ct, 266, 282);
            StarPath.V hint = StarPath.slerp(GALAXY_N,
                    PLANE_X.mul(-1).add(PLANE_Z).norm(), shoulder);
            // fov goes 58 → 54 over 130 to 170, then toward 66 over 200 to 230, plus 8 × shoulder.
            // That gives 74 once the shoulder completes, matching the tail's starting fov.
            double fov = StarPath.lerp(StarPath.lerp(58, 54, ramp(ct, EARTH_END, 170)),
                                       66, ramp(ct, 200, 230));
            return frame(3, p, aim, hint, fov + 8.0 * shoulder);
        }
        if (ct < EXIT_START) {
            // Tail in the local map frame; the up hint rolls from the arc's final
            // orientation to local UP.
            StarPath.V tail = toLocal(StarPath.slerp(GALAXY_N,
                                                     PLANE_X.mul(-1).add(PLANE_Z).norm(), 1.0));
            // The hint starts at the arc's final up, mapped to local axes, since slerp at 1.0
            // returns its end, and rolls to UP over 292 to 306.
            StarPath.V hint = StarPath.slerp(tail, UP, ramp(ct, TAIL_START + 2, TAIL_START + 16));
            // 74 → 56 over 290 to 310, then toward 70 by EXIT_START, where the exit's lerp(70, 74,
            // 0) continues it.
            double fov = StarPath.lerp(StarPath.lerp(74, 56, ramp(ct, TAIL_START, TAIL_START + 20)),
                                        70, ramp(ct, TAIL_START + 20, EXIT_START));
            // At ct = 290, i = 0 and s = 1, so this returns TAIL_AIM[1] exactly.
            StarPath.V aim = vecHermite(ct, TAIL_T, TAIL_AIM);
            return frame(0, vecHermite(ct, TAIL_T, TAIL_POS), aim, hint, fov);
        }
        double far = Math.pow(10, StarPath.pchip(ct, FAR_T, FAR_LOG));
        // Starts at UP × 2.6, TAIL_AIM's last key, and settles on UP within 10 units.
        StarPath.V aim = UP.mul(2.6).lerp(UP,
                ramp(ct, EXIT_START, EXIT_START + 10));
        return frame(0, skewPoint(far), aim, UP,
                StarPath.lerp(70, 74, ramp(ct, EXIT_START, END)));
    }

    private static Cam zoomCamera(float ct) {
        // Taking log10 recovers the interpolated log, which drives every blend below.
        double km = Math.pow(10, StarPath.pchip(ct, SCALE_T, SCALE_LOG));
        double lg = Math.log10(km);
        // The offset direction hands from the seed tilt to the corridor, then to SPIN_AXIS.
        StarPath.V spin = StarPath.slerp(StarPath.slerp(TILT_SEED, TILT_AXIS,
                                                       StarPath.smooth((lg - 5.5) / 4.0)), SPIN_AXIS,
                                          StarPath.smooth((lg - 12.5) / 5.0));
        double eclipticBlend = StarPath.smooth((lg - 8.5) / 1.5);
        double galaxyBlend = StarPath.smooth((lg - 17.0) / 1.5);
        double exitCue = StarPath.smooth((lg - 16.5) / 1.5);
        // Up moves from NORTH to ECLIPTIC_N as lg goes 8.5 to 10, then to GALAXY_N as lg goes 17
        // to 18.5. norm restores length after the lerps.
        StarPath.V definedUp = NORTH.lerp(ECLIPTIC_N, eclipticBlend)
            .lerp(GALAXY_N, galaxyBlend).norm();
        double fov = StarPath.lerp(62, 58, ramp(ct, 52, 78));
        // The camera sits at the site UP, offset by the distance in Earth radii. The aim slides
        // from the site to the Earth centre as radii goes from 10^-1.3 to 10^0.6. At ct = 40
        // (12.742 km, 0.002 radii) the aim is still the site.
        if (ct < 66) {
            double radii = km / 6371.0;
            double lift = StarPath.smooth((Math.log10(radii) + 1.3) / 1.9);
            return frame(0, UP.add(spin.mul(radii)), UP.lerp(ORIGIN, lift),
                         definedUp, fov);
        }
        // The site point expressed in the sun frame, using the same factor as uniforms' kind-0
        // case.
        StarPath.V earth = EARTH_S.add(UP.mul(4.258750455597227e-05));
        if (ct < 78) {
            // The orbit centre moves from the site to the sun-frame origin as eclipticBlend rises;
            // km is converted with rangeKm's kind-1 unit.
            StarPath.V centre = earth.lerp(ORIGIN, eclipticBlend);
            return frame(1, centre.add(spin.mul(km / 1.495978707E08)),
                         EARTH_S.lerp(ORIGIN, eclipticBlend), definedUp, fov);
        }
        // The same site point carried out one more scale into the galactic frame.
        StarPath.V sun = SUN_G.add(earth.mul(1.5812558341348946e-08));
        StarPath.V galactoCentre = sun.lerp(SUN_G, eclipticBlend)
            .lerp(ORIGIN, galaxyBlend);
        StarPath.V galactoTarget = SUN_G.lerp(ORIGIN, exitCue);
        if (ct < 96) {
            return frame(2, galactoCentre.add(spin.mul(km / 9.4607E15)),
                         galactoTarget, definedUp, fov);
        }
        // Kind-3 units are 1000 times kind 2's, so positions are scaled by 0.001 and km by the
        // larger unit.
        return frame(3, galactoCentre.mul(0.001).add(spin.mul(km / 9.4607e18)),
                     galactoTarget.mul(0.001), definedUp, fov);
    }

    private static Cam frame(int kind, StarPath.V p, StarPath.V aim,
                             StarPath.V up, double fov) {
        // A look-at basis. up is rebuilt as right × f, so it is orthogonal even when the hint is
        // not. The hint must not be parallel to the view direction.
        StarPath.V f = aim.sub(p).norm();
        StarPath.V right = f.cross(up).norm();
        return new Cam(kind, p, f, right.cross(f), right, fov);
    }

    private static StarPath.V tilt(StarPath.V v, StarPath.V about, double degrees) {
        // Keeps only v's part perpendicular to about, then raises it degrees toward about: 0
        // returns that direction, 90 returns about. v must not be parallel to about.
        StarPath.V tangent = v.sub(about.mul(v.dot(about))).norm();
        double angle = Math.toRadians(degrees);
        return about.mul(Math.sin(angle)).add(tangent.mul(Math.cos(angle))).norm();
    }

    /** Point in the PLANE_X / GALAXY_N / PLANE_Z basis. */
    private static StarPath.V basisVec(double x, double y, double z) {
        return PLANE_X.mul(x).add(GALAXY_N.mul(y)).add(PLANE_Z.mul(z));
    }

    private static double ramp(float t, double a, double b) {
        // a and b must differ.
        return StarPath.smooth((t - a) / (b - a));
    }

    /** Central-difference tangent at sample i, one-sided at the ends. */
    private static StarPath.V slope(int i, double[] t, StarPath.V[] x) {
        // For interior samples the tangent is the chord from i - 1 to i + 1 over its time span;
        // the t keys must be strictly increasing.
        int n = t.length;
        if (i == 0) return x[1].sub(x[0]).mul(1.0 / (t[1] - t[0]));
        if (i == n - 1) return x[n - 1].sub(x[n - 2]).mul(1.0 / (t[n - 1] - t[n - 2]));
        return x[i + 1].sub(x[i - 1]).mul(1.0 / (t[i + 1] - t[i - 1]));
    }

    private static StarPath.V vecHermite(double q, double[] t, StarPath.V[] x) {
        int n = t.length;
        // Clamped outside the key range. Inside, a linear search finds the segment.
        if (q <= t[0]) return x[0];
        if (q >= t[n - 1]) return x[n - 1];
        int i = 0;
        while (q > t[i + 1]) i++;
        double h = t[i + 1] - t[i], s = (q - t[i]) / h, s2 = s * s, s3 = s2 * s;
        // Tangents are scaled by the segment length h to use unit-interval Hermite bases. For
        // ARC_T at 135: i = 1, h = 10, s = 0.5, weights 0.5, 0.125, 0.5 and -0.125.
        StarPath.V m0 = slope(i, t, x).mul(h), m1 = slope(i + 1, t, x).mul(h);
        return x[i].mul(2 * s3 - 3 * s2 + 1).add(m0.mul(s3 - 2 * s2 + s))
            .add(x[i + 1].mul(-2 * s3 + 3 * s2)).add(m1.mul(s3 - s2));
    }

    /** Exit path point: height 1 + u above the centre, drifting along SKEW. */
    private static StarPath.V skewPoint(double u) {
        // u = 0.5 gives height 1.5 and drift 3.4. As u approaches 0 the point approaches UP, and
        // the 1.3 power makes the drift fall off faster than the height.
        return UP.mul(1.0 + u).add(SKEW.mul(3.4 * Math.pow(u / 0.5, 1.3)));
    }

    /** Galactic basis → local map frame. */
    private static StarPath.V toLocal(StarPath.V p) {
        // A pure change of axes with no translation: PLANE_X, GALAXY_N and PLANE_Z components
        // become ASIDE, UP and CROSS_AXIS components.
        return ASIDE.mul(p.dot(PLANE_X)).add(UP.mul(p.dot(GALAXY_N)))
            .add(CROSS_AXIS.mul(p.dot(PLANE_Z)));
    }

    // --- ring frame ---------------------

    /** Scale from the galactic map frame to the ring frame around LIFT. */
    private static final double RING_BODY_GAIN = 0.24444444444444446;
    /**
     * Works relative to the spun body at t, rotates into local axes, scales by RING_BODY_GAIN,
     * then places the result around LIFT. The gain is a compile-time constant, so TAIL_AIM and
     * TAIL_POS above can use it.
     */
    private static StarPath.V toRing(StarPath.V pMapFrame, float t) {
        StarPath.V d = pMapFrame.sub(spinOffset(t));
        return LIFT.add(ASIDE.mul(d.dot(PLANE_X)).add(UP.mul(d.dot(GALAXY_N)))
                            .add(CROSS_AXIS.mul(d.dot(PLANE_Z)))
                            .mul(RING_BODY_GAIN));
    }

    private static StarPath.V fromRing(StarPath.V pRing, float t) {
        // 4.0909… is 45/11, the reciprocal of RING_BODY_GAIN, so this inverts toRing when both
        // axis triples are orthonormal.
        StarPath.V d = pRing.sub(LIFT).mul(4.090909090909091);
        return spinOffset(t).add(PLANE_X.mul(d.dot(ASIDE))
                                     .add(GALAXY_N.mul(d.dot(UP)))
                                     .add(PLANE_Z.mul(d.dot(CROSS_AXIS))));
    }

    private static StarPath.V spinOffset(float t) {
        // This is zero until SHIFT_START, because x2 is 0 there, and -30 along GALAXY_N once
        // bodyParams completes.
        return GALAXY_N.mul(-bodyParams(t)[2]);
    }

    /** {a, b, offset along GALAXY_N, fold blend}. */
    static double[] bodyParams(float t) {
        // x2 goes 0 → 9 over 210 to 250, and x3 goes 0 → 34 over 206 to 246. Clamping x3 just
        // above x2 keeps the square root's argument non-negative. At full: 2√(9 × 25) = 30. The
        // fold blend runs over 248 to 258.
        double x2 = 9 * ramp(t, SHIFT_START, SHIFT_START + 40);
        double x3 = Math.max(34 * ramp(t, SHIFT_START - 4, SHIFT_START + 36), x2 + 1e-3);
        return new double[] { x2, x3, 2 * Math.sqrt(Math.max(x2 * (x3 - x2), 0.0)),
            ramp(t, FOLD_START, FOLD_START + 10) };
    }

    /** Engine radius before the charge: 8 shrinking to 4. */
    private static double engineRadius(float t) {
        // 8 until 250, reaching 4 at 266, so by CHARGE_START it is 4.
        return StarPath.lerp(8.0, 4.0, ramp(t, 250, 266));
    }

    private static double[] engineCore(float t, float ref) {
        return engineCore(t, ref, 1.0);
    }

    /**
     * Two overloads; only engine() passes a scale, and it matters only from SCALE_SWITCH.
     */
    private static double[] engineCore(float t, float ref, double scale) {
        int n = ENGINE_T.length;
        double slopeKm = -(ENGINE_DEG[n - 1] - ENGINE_DEG[n - 2]) / (ENGINE_T[n - 1] - ENGINE_T[n - 2])
            * RING_BODY_GAIN;
        double span = LIFT.len() - 1.0;
        // Hermite descent from the mouth height down to 3.2 over 27 time units.
        double u = Math.max(0, Math.min(1, (t - ref) / 27.0)), u2 = u * u, u3 = u2 * u;
        // A Hermite curve from span at u = 0 to 3.2 at u = 1, leaving with slope -slopeKm per ct
        // unit (about 0.367) and arriving flat.
        double km = span - ((u3 - 2 * u2 + u) * slopeKm * 27.0
                            + (-2 * u3 + 3 * u2) * (span - 3.2));
        // Grows from 4 × 11/45 ≈ 0.978 to 1.6 over 30 units from ref.
        double r = StarPath.lerp(engineRadius(CHARGE_START) * RING_BODY_GAIN, 1.6,
                                  ramp(t, ref, ref + 30f));
        // From 398 the height and radius move in log space toward 128 m × scale, expressed in
        // Earth radii, easing in quadratically and arriving at 426 = ENGINE_END. The starting logs
        // assume the descent and radius ramps have already finished.
        if (t >= SCALE_SWITCH) {
            double za = Math.max(0, Math.min(1, (t - SCALE_SWITCH) / 28f));
            za *= za;
            double ratio = 128.0 * scale / EARTH_RADIUS_M;
            km = Math.pow(10, StarPath.lerp(Math.log10(3.2), Math.log10(ratio), za));
            r = Math.pow(10, StarPath.lerp(Math.log10(1.6), Math.log10(ratio), za));
        }
        return new double[] { km, r };
    }

    /** Engine sphere in the camera's frame: {x, y, z, radius}, or null when absent. */
    static double[] engineSphere(float t, Cam c) {
        // No sphere before EARTH_END or from END on.
        if (t < EARTH_END || t >= END) return null;
        if (c.kind() == 3) {
            StarPath.V station;
            double radiusM;
            if (t < CHARGE_START) {
                // Before the charge the engine sits on GALAXY_N at a splined height.
                station = GALAXY_N.mul(StarPath.pchip(t, ENGINE_T, ENGINE_DEG));
                radiusM = engineRadius(t);
            } else {
                double[] eng = engineCore(t, CHARGE_START);
                // After the charge the ring-frame point above the centre goes back through
                // fromRing, and the radius is divided by the gain to undo the ring scaling.
                station = fromRing(UP.mul(1.0 + eng[0]), t);
                radiusM = eng[1] / RING_BODY_GAIN;
            }
            return new double[] { station.x(), station.y(), station.z(), radiusM };
        }
        // Kinds 1 and 2 never get a sphere; kind 0 gets one only after CHARGE_START.
        if (c.kind() != 0 || t < CHARGE_START) return null;
        double[] eng = engineCore(t, CHARGE_START);
        StarPath.V centre = UP.mul(1.0 + eng[0]);
        return new double[] { centre.x(), centre.y(), centre.z(), eng[1] };
    }

    private static double band(float t, float c) {
        // Peaks at 2.2. For CHARGE_START = 278 it rises over 274 to 284 and falls over 300 to 328.
        return 2.2 * ramp(t, c - 4, c + 6) * (1 - ramp(t, c + 22, c + 50));
    }

    private static double bandAt(float t) {
        return band(t, CHARGE_START);
    }

    /** Tint weight between t = 204 and 268. */
    private static float tintWindow(float t) {
        return StarPath.window(t, 204, 214, 258, 268);
    }

    /** Labels for the bodies in view at time t. */
    static List<Tag> tags(float t) {
        // Each rel vector is in the camera's current frame units, like the uniforms offsets.
        Cam c = camera(t);
        List<Tag> tags = new ArrayList<>();
        switch (c.kind()) {
            case 1 -> {
                tags.add(new Tag("SOL", "G2V", ORIGIN.sub(c.pos())));
                tags.add(new Tag("SOL-3", "TARGET", EARTH_S.sub(c.pos())));
            }
            case 2 -> {
                tags.add(new Tag("SOL", "26 KLY FROM THE CORE", SUN_G.sub(c.pos())));
                tags.add(new Tag("MILKY WAY", "100 KLY ACROSS \u00b7 400 BN STARS", ORIGIN.sub(c.pos())));
            }
            case 3 -> {
                // Kind 3 is labelled only before SUN_CUT or while SHIFT_START ≤ t < FOLD_END.
                if (t < SUN_CUT) {
                    tags.add(new Tag("MILKY WAY", "SOL-3 INSIDE", ORIGIN.sub(c.pos())));
                } else if (t >= SHIFT_START && t < FOLD_END) {
                    tags.add(new Tag("SOL-3",
                        t < FOLD_START ? "BEHIND THE FOLD" : "THROAT OPEN",
                        spinOffset(t).sub(c.pos())));
                }
            }
            default -> { }
        }
        return tags;
    }

    /**
     * Scales the camera's distance from each kind's reference point by that kind's km unit; for
     * example, a kind-0 length of 2 gives 12742 km.
     */
    static double rangeKm(float t) {
        Cam c = camera(t);
        return switch (c.kind()) {
            case 0 -> c.pos().len() * 6371.0;
            case 1 -> c.pos().sub(EARTH_S).len() * 1.495978707E08;
            case 2 -> c.pos().sub(SUN_G).len() * 9.4607E15;
            // Kind 3 measures from SUN_G scaled into kind-3 units, and returns -1 from SUN_CUT on,
            // when no range is defined.
            default -> t < SUN_CUT
                ? c.pos().sub(SUN_G.mul(0.001)).len() * 9.4607E18 : -1;
        };
    }
}
