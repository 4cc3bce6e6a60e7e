/*
 * Turns one scene time ct into everything the renderer draws for a single continuous shot: a
 * camera sample (Shot), two sets of shader uniforms, on-screen tags and a range readout. shot(ct)
 * is the hub: it compares ct against the timeline marks and hands off to one recipe, which builds
 * a Shot in one of three frames, each with its own unit (Earth radii around Earth, AU around the
 * Sun, Jupiter radii around Jupiter). spaceUniforms, mechUniforms, tags and rangeKm each call
 * shot(ct) again and move positions between frames with shared scale factors, so no state carries
 * over between calls. The ring geometry rests on the static axes RU, RV and POLE_J, which class
 * initialisation derives from StarPath's constants in declaration order.
 */
package com.selvitec.client.fx;

import com.selvitec.client.fx.StarPath.V;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import static com.selvitec.client.fx.StarPath.ASIDE;
import static com.selvitec.client.fx.StarPath.EARTH_AXES;
import static com.selvitec.client.fx.StarPath.EARTH_S;
import static com.selvitec.client.fx.StarPath.ECLIPTIC_N;
import static com.selvitec.client.fx.StarPath.GALAXY_N;
import static com.selvitec.client.fx.StarPath.L;
import static com.selvitec.client.fx.StarPath.NU;
import static com.selvitec.client.fx.StarPath.PLANETS;
import static com.selvitec.client.fx.StarPath.PLANET_S;
import static com.selvitec.client.fx.StarPath.SATURN_POLE;
import static com.selvitec.client.fx.StarPath.SUN_DIR;
import static com.selvitec.client.fx.StarPath.TO_CENTRE;
import static com.selvitec.client.fx.StarPath.V0;
import static com.selvitec.client.fx.StarPath.clamp;
import static com.selvitec.client.fx.StarPath.clampF;
import static com.selvitec.client.fx.StarPath.lerp;
import static com.selvitec.client.fx.StarPath.log;
import static com.selvitec.client.fx.StarPath.pchip;
import static com.selvitec.client.fx.StarPath.slerp;
import static com.selvitec.client.fx.StarPath.smooth;
import static com.selvitec.client.fx.StarPath.smoothF;
import static com.selvitec.client.fx.StarPath.window;
import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.log10;
import static java.lang.Math.max;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

/**
 * Gungnir&rsquo;s shot as a function of scene time: the camera path, the shader uniforms
 * (through {@link #spaceUniforms} / {@link #mechUniforms}) and the projected label anchors.
 */
public final class GungnirPath {
    /**
     * Only static members; the private constructor prevents instances.
     */
    private GungnirPath() {
    }

    // ── the timeline ────────────────────────────────────────────────────────────
    public static final float MARK = 9f;
    /**
     * Segment boundaries on the ct axis; shot() tests them in rising order, so reordering their
     * values would skip or swap segments.
     */
    public static final float EVAC = 31f;
    public static final float ASCENT = 44f;
    public static final float DISSOLVE = 50f;
    public static final float SPACE = 62f;
    public static final float SOLAR = 84f;
    public static final float JUPITER = 110f;
    public static final float RING = 124f;
    public static final float LOAD = 146f;
    public static final float LOCK = 160f;
    public static final float SPIN = 168f;
    public static final float RELEASE = 252f;
    public static final float FLIGHT = 256f;
    public static final float ENTRY = 290f;
    public static final float BACK = 300f;
    public static final float IMPACT = 322f;
    /**
     * WIDE to CHASE is the farLaps window inside the spin; SWING, SWUNG, the BELT marks and
     * EARTHWARD subdivide the flight.
     */
    static final float WIDE = 202f;
    static final float CHASE = 226f;
    static final float SWING = 262f;
    static final float SWUNG = 265f;
    static final float BELT_IN = 266f;
    static final float BELT_OUT = 277f;
    static final float EARTHWARD = 282f;

    // ── the spin-up ─────────────────────────────────────────────────────────────
    public static final int LAPS = 7;
    /**
     * Kilometres per Jupiter radius; RJ_AU equals RJ_KM divided by the kilometres-per-AU factor
     * 1.495978707E08 used below.
     */
    static final double RJ_KM = 69911d;
    /** Jupiter's radius in astronomical units. */
    static final double RJ_AU = 0.00046732617030490934;

    /**
     * Both radii are in Jupiter radii and go straight into the N1, G4 and G5 uniforms.
     */
    static final double RING_R = 1.220;           // ring radius in Jupiter radii
    static final double RING_MINOR = 0.0042;
    /**
     * Hoop spacing and count give a track of HOOPS × HOOP_KM = 288 km, reached at release (see
     * trackKm).
     */
    static final double HOOP_KM = 0.80;           // one hoop every 0.8 km of track
    static final double HOOPS = 360.0;

    /**
     * PLANET_S[4] is taken as Jupiter everywhere in this class.
     */
    static final V JUP_S = PLANET_S[4];     // Jupiter's position in the Sol frame
    static final V POLE_J = ECLIPTIC_N.norm();
    static final V SUN_J = V0.sub(JUP_S).norm();
    /**
     * breechUp() reads POLE_J and SUN_J, so it must be initialised after them; RV and RU depend on
     * it in turn.
     */
    static final V BREECH_UP = breechUp();
    /**
     * RU = POLE_J × BREECH_UP and RV = −BREECH_UP give RU × RV = POLE_J, an orthonormal
     * right-handed set, so ring angles run counter-clockwise about POLE_J.
     */
    static final V RV = BREECH_UP.mul(-1);
    static final V RU = POLE_J.cross(BREECH_UP).norm();
    /**
     * At −π/2 ringPoint gives −RV·RING_R = BREECH_UP·RING_R and tangent gives RU, so the needle
     * leaves the breech heading along RU.
     */
    static final double BREECH = -PI / 2;             // ring angle of the breech
    // Camera directions for the Jupiter-local shots.
    static final V APPROACH_J = SUN_J.mul(0.50).add(POLE_J.mul(0.34)).add(RV.mul(-0.66)).add(RU.mul(0.28)).norm();
    /**
     * farLaps() places its camera 7.4 to 6.6 Jupiter radii out along this direction.
     */
    static final V LAPS_J = SUN_J.mul(0.75).add(POLE_J.mul(0.45)).add(RV.mul(-0.30)).add(RU.mul(-0.35)).norm();
    /**
     * Moon position in Earth radii relative to Earth's centre, used for MoonRel and the frame-0
     * tags.
     */
    static final V MOON_G = L.mul(60.2).add(ASIDE.mul(0.95));

    // ── the coast ───────────────────────────────────────────────────────────────
    static final double HANDOFF_ER = 300.0;
    // Cubic Bézier from the breech to the Earth entry point, in the Sol frame.
    static final V B0 = JUP_S.add(ringPoint(-PI / 2).mul(RJ_AU));
    /**
     * B3 sits just above the site along L; B1 pulls the start tangent along RU, the launch
     * direction, while B3 − B2 = L·(0.0128… − 0.30·chord) points along −L whenever the chord
     * exceeds about 0.043 AU, so the path arrives heading down at the site.
     */
    static final V B3 = EARTH_S.add(L.mul(0.012818838871347653));
    static final V B1 = B0.add(RU.mul(B3.sub(B0).len() * 0.34));
    static final V B2 = EARTH_S.add(L.mul(B3.sub(B0).len() * 0.30));
    /**
     * Up hint for the flight frame, the ring normal tilted toward ASIDE; flightBasis projects it
     * off the heading.
     */
    static final V FLIGHT_UP = POLE_J.add(ASIDE.mul(0.60)).norm();
    // Bézier parameter over time during the flight.
    static final double[] FLIGHT_T = {256, 258, 262, 268, 276, 282};
    /**
     * u creeps from 0 to 0.004 by 262, then runs from 0.2 to 0.93 between 268 and 276, so the
     * camera lingers at the breech before crossing; u = 1 at 282 is B3, where the descent takes
     * over.
     */
    static final double[] FLIGHT_U = {0.0, 0.00002, 0.004, 0.2, 0.93, 1.0};
    // Log altitude (Earth radii) over time during the descent.
    static final double[] DESCENT_T = {282, 283.5, 284.5, 286, 287.5, 289, 290, 295, 300};
    /**
     * Log values that descentH turns back with pow(10, …): 300 Earth radii at EARTHWARD down to
     * 0.0075 at BACK.
     */
    static final double[] DESCENT_H = {log(300), log(110), log(68), log(54), log(10), log(0.600), log(0.0175), log(0.0110), log(0.0075)};

    /**
     * Basis for shots whose local coordinates already are the frame's coordinates.
     */
    static final V[] IDENTITY = {new V(1, 0, 0), new V(0, 1, 0), new V(0, 0, 1)};

    // ── the climb: log altitude in Earth radii ──────────────────────────────────
    static final double[] CLIMB_T = {50, 62, 68, 74, 80, 84};
    /**
     * Altitudes from 0.0016 Earth radii at DISSOLVE to 60 at SOLAR, as logs.
     */
    static final double[] CLIMB_H = {log(0.0016), log(0.012), log(0.400), log(2.4), log(16.0), log(60)};
    /**
     * At ct = 84 the climb puts the camera at L·61 + ASIDE·18 Earth radii (h = 60 gives L + L·60 +
     * ASIDE·18); this is that point scaled into AU, so cruise starts where the climb ends.
     */
    static final V P_SOLAR = EARTH_S.add(L.mul(61.0).add(ASIDE.mul(18.0)).mul(4.258750455597227e-05));
    /**
     * cruise() starts its distance from Jupiter at this value, keeping the hand-off continuous.
     */
    static final double D_SOLAR = P_SOLAR.sub(JUP_S).len();

    static final double[] CRUISE_T = {84, 88, 94, 100, 106, 110};
    /**
     * AU from Jupiter as logs; holds near D_SOLAR for four time units before closing in.
     */
    static final double[] CRUISE_D = {log(D_SOLAR), log(D_SOLAR * 0.96), log(2.5), log(0.40), log(0.02), log(0.008411871065488368)};

    static final double[] ARRIVE_T = {110, 116, 124, 136, 141};
    /**
     * Distance from Jupiter's centre in Jupiter radii, as logs, for arrival() before 141.
     */
    static final double[] ARRIVE_D = {log(14.0), log(6.0), log(3.9), log(3.3), log(3.1)};

    /**
     * Jupiter's texture axes: X along RU and Z along BREECH_UP, so the breech faces +Z.
     */
    static final V JUP_X = RU;
    static final V JUP_Z = RV.mul(-1.0);

    /**
     * Texture files by uniform name; LinkedHashMap keeps insertion order, StarPath's entries
     * first, filled once by the static block at class load.
     */
    public static final Map<String, String> SAMPLERS = new LinkedHashMap<>();

    static {
        SAMPLERS.putAll(StarPath.SAMPLERS);
        // StarPath's "MilkyTop" entry is dropped and the Jupiter texture is appended last.
        SAMPLERS.remove("MilkyTop");
        SAMPLERS.put("Jupiter", "shooting_star/jupiter.jpg");
    }

    // ── the ring ────────────────────────────────────────────────────────────────

    static V breechUp() {
        // Tilt the sun direction 40° within Jupiter's plane, to whichever side puts the launch
        // direction at the breech toward Earth.
        final V sun = SUN_J.sub(POLE_J.mul(SUN_J.dot(POLE_J))).norm();
        // across completes sun within the orbital plane, so tilting between them keeps up
        // perpendicular to POLE_J.
        final V across = POLE_J.cross(sun).norm();
        final V toEarth = EARTH_S.sub(JUP_S).norm();
        final double incidence = Math.toRadians(40.0);
        // The launch direction at the breech is tangent(−π/2) = RU = POLE_J × up, so testing
        // POLE_J × up against toEarth picks the tilt that launches Earthward; a = 1 is tried
        // first.
        for (double a : new double[]{1, -1}) {
            V up = sun.mul(cos(incidence)).add(across.mul(sin(incidence) * a)).norm();
            if (POLE_J.cross(up).dot(toEarth) > 0) return up;
        }
        // Reached when neither tilt has a positive component toward Earth; the untilted sun
        // direction is used.
        return sun;
    }

    /** Unit vector in Jupiter's orbital plane. */
    static V inPlane(V d) {
        // Removes the component along POLE_J before normalising; a d parallel to the pole leaves a
        // zero vector to normalise.
        return d.sub(POLE_J.mul(d.dot(POLE_J))).norm();
    }

    static V ringPoint(double a) {
        // In Jupiter radii from Jupiter's centre: a = 0 lies on RU, a = π/2 on RV.
        return RU.mul(cos(a) * RING_R).add(RV.mul(sin(a) * RING_R));
    }

    static V tangent(double a) {
        // The derivative of ringPoint by a, divided by RING_R, so it is already unit length.
        return RU.mul(-sin(a)).add(RV.mul(cos(a)));  // prograde along the ring
    }

    // ── the spin-up law ─────────────────────────────────────────────────────────

    static double spinK(double ct) {
        // Fraction of the spin elapsed: 0 at SPIN (168), 1 at RELEASE (252), 0.5 at ct = 210;
        // angularSpeed and trackSpeed treat 0 and 1 as outside the spin.
        return clamp((ct - SPIN) / (RELEASE - SPIN));
    }

    /**
     * Laps flown at this instant.
     */
    public static double laps(double ct) {
        // Grows as k^2.2, slow at first: at ct = 210, 7 × 0.5^2.2 ≈ 1.52 laps, and all 7 at
        // RELEASE.
        return LAPS * pow(spinK(ct), 2.2);
    }

    public static double lapTime(int i) {
        // Inverse of laps(): lap i completes at k = (i/LAPS)^(1/2.2), so lapTime(0) = 168,
        // lapTime(7) = 252 and lapTime(1) ≈ 168 + 84 × 0.413 ≈ 202.7.
        return SPIN + (RELEASE - SPIN) * pow((double) i / LAPS, 1.0 / 2.2);
    }

    /** Needle position on the ring, lap 0 starting at the breech. */
    static double needleAngle(double ct) {
        // Not reduced: at release it reaches −π/2 + 14π; ringPoint takes it as is and N1 reduces
        // it with %.
        return BREECH + laps(ct) * 2 * PI;
    }

    /** Needle angular speed, the analytic derivative of {@link #needleAngle}. */
    static double angularSpeed(double ct) {
        double k = spinK(ct);
        if (k <= 0 || k >= 1) return 0;
        // 96.761… is 2π × LAPS × 2.2, the derivative of 2π·LAPS·k^2.2 by k, times dk/dct =
        // 1/(RELEASE − SPIN).
        return 96.76105373056564 * pow(k, 1.2) / (RELEASE - SPIN);
    }

    /** Needle speed as a fraction of light speed. */
    public static double speedC(double ct) {
        if (ct < SPIN) return 0;
        // After release angularSpeed returns 0, so the speed just before release (251.99) is held
        // instead.
        double km = ct < RELEASE ? angularSpeed(ct) * RING_R * RJ_KM * 20.0
                : angularSpeed(251.99) * RING_R * RJ_KM * 20.0;
        // 1 − e^(−km/1.1e6) maps any speed into [0, 1), approaching but never reaching light
        // speed.
        double c = 1 - Math.exp(-km / 1.1e6);
        // From FLIGHT on, a floor of 0.93 plus up to 0.05 along smooth over 20 units wins when
        // larger.
        if (ct >= FLIGHT) c = Math.max(c, 0.93 + 0.05 * smooth((ct - FLIGHT) / 20.0));
        return Math.min(c, 0.9987);
    }

    /** Track distance covered since the spin started. */
    static double trackKm(double ct) {
        if (ct < SPIN) return 0;
        double k = spinK(ct);
        // Cubic in k: 36 km at k = 0.5 (ct = 210), 288 km at release.
        return HOOPS * HOOP_KM * k * k * k;
    }

    /** Track speed, the derivative of {@link #trackKm}. */
    static double trackSpeed(double ct) {
        double k = spinK(ct);
        if (k <= 0 || k >= 1) return 0;
        // Derivative of trackKm: 3·288·k²/84, about 2.57 km per time unit at k = 0.5.
        return 3 * HOOPS * HOOP_KM * k * k / (RELEASE - SPIN);
    }

    /** Breech Z of the needle while loading: retracted, settling to 0 at the lock. */
    static double loadZ(double ct) {
        if (ct >= LOCK) return 0;
        double k = clamp((ct - LOAD) / (LOCK - LOAD));
        // Quadratic ease: −1.7 at LOAD, −1.7 × 0.75 = −1.275 halfway, 0 at LOCK.
        return -1.7 * (1 - k * k);
    }

    static float heat(float ct) {
        if (ct < SPIN) {
            // Loading glow up to 0.22, ramping over six units from LOAD.
            return .22f * smoothF((ct - LOAD) / 6f);
        }
        // Rises as k^1.6 to 0.85 at release.
        if (ct < RELEASE) return (float) (.85 * pow(spinK(ct), 1.6));
        // Jumps to 1.10 at release, then decays toward 0.30 with a 14-unit time constant.
        if (ct < ENTRY) return .30f + .80f * (float) Math.exp(-(ct - RELEASE) / 14.0);
        // The ramp is offset by two units, so at ENTRY its argument is already 1/3, heading for
        // 1.20.
        return .30f + .90f * smoothF((ct - ENTRY + 2) / 6f);
    }

    static float activation(float ct) {
        // Begins two units after RING and ramps over 16.
        return smoothF((ct - RING - 2) / 16f);
    }

    static float ringGlow(float ct) {
        // A wake-up ramp from RING + 14 and the lap fraction, weighted 0.35 and 0.65, fading with
        // a 6-unit time constant after release.
        float awake = smoothF((ct - RING - 14) / 8f);
        float laps = (float) (laps(ct) / LAPS);
        float after = ct < RELEASE ? 1f : (float) Math.exp(-(ct - RELEASE) / 6.0);
        return (.35f * awake + .65f * laps) * after;
    }

    static float lightning(float ct) {
        float s = window(ct, RING, RING + 10, RELEASE + 2, RELEASE + 12);
        // The window with these four marks gates the arcs from RING to RELEASE + 12.
        return s * (.25f + .75f * (float) (laps(ct) / LAPS)); // weak arcs before the last laps
    }

    /**
     * Time since release, or &minus;1 before release.
     */
    public static float sinceRelease(float ct) {
        // Scaled by 1/20 like the ct / 20 shader clock in G0 and N0, so 20 units after release
        // reads 1.
        return ct >= RELEASE ? (ct - RELEASE) / 20f : -1f;
    }

    // ── the coast: Bézier from the breech to the entry point ────────────────────

    static V bezier(double s) {
        // Cubic Bernstein form: s = 0 gives B0, s = 1 gives B3.
        double a = 1 - s;
        return B0.mul(a * a * a)
                .add(B1.mul(3 * a * a * s))
                .add(B2.mul(3 * a * s * s))
                .add(B3.mul(s * s * s));
    }

    static V bezierTangent(double s) {
        double a = 1 - s;
        // Derivative of bezier scaled to unit length, used only as the flight heading.
        return B1.sub(B0).mul(3 * a * a)
                .add(B2.sub(B1).mul(6 * a * s))
                .add(B3.sub(B2).mul(3 * s * s))
                .norm();
    }

    /**
     * Altitude in Earth radii during the descent, interpolated in log space.
     */
    static double descentH(double ct) {
        // Interpolating logs makes the altitude fall by ratios: between 289 and 290 it passes near
        // the geometric mean of 0.6 and 0.0175, not their average.
        return pow(10, pchip(ct, DESCENT_T, DESCENT_H));
    }

    // ── the local frame ─────────────────────────────────────────────────────────

    static V toWorld(V[] b, V local) {
        // Sums the basis vectors weighted by the local coordinates; for an orthonormal basis
        // toLocal is its inverse.
        return b[0].mul(local.x()).add(b[1].mul(local.y())).add(b[2].mul(local.z()));
    }

    static V toLocal(V[] b, V world) {
        // Dot products with each axis; the inverse of toWorld only for orthonormal bases such as
        // those from trackBasis and flightBasis.
        return new V(world.dot(b[0]), world.dot(b[1]), world.dot(b[2]));
    }

    /**
     * Build a shot from camera/look positions in a local frame; world position is
     * origin + basis·cam·unit.
     */
    static Shot localShot(int frame, int mode, V origin, V[] basis, double unit,
                          V camL, V lookL, V upHintL, double fov) {
        // Orthonormal camera triad in local coordinates; upHintL must not be parallel to the view
        // direction.
        V fwdL = lookL.sub(camL).norm();
        V rightL = fwdL.cross(upHintL).norm();
        V upL = rightL.cross(fwdL);
        // unit scales local lengths into the frame's units; directions are rotated but not scaled.
        V pos = origin.add(toWorld(basis, camL).mul(unit));
        // Both triads are kept: spaceUniforms reads the world ones, mechUniforms the local ones.
        return new Shot(frame, pos, toWorld(basis, fwdL), toWorld(basis, upL), toWorld(basis, rightL),
                fov, mode, origin, basis, unit, camL, fwdL, upL, rightL);
    }

    static Shot plainShot(int frame, V pos, V look, V upHint, double fov) {
        V fwd = look.sub(pos).norm();
        // Same triad as localShot without a basis; mode 0 marks these shots.
        V right = fwd.cross(upHint).norm();
        // Identity basis: the local fields repeat the world ones.
        return new Shot(frame, pos, fwd, right.cross(fwd), right, fov, 0, V0, IDENTITY, 1,
                pos, fwd, right.cross(fwd), right);
    }

    // ── shot recipes ────────────────────────────────────────────────────────────

    /** Track frame at ring angle {@code a}: +Z along the tangent, +Y outward from the centre. */
    static V[] trackBasis(double a) {
        // Since tangent = POLE_J × outward, x = outward × (POLE_J × outward) works out to POLE_J
        // at every angle.
        V z = tangent(a);
        V y = ringPoint(a).norm();
        return new V[]{y.cross(z).norm(), y, z};
    }

    static V[] flightBasis(V z) {
        // Removes the heading component from FLIGHT_UP; if under 1e-3 remains, POLE_J is projected
        // instead.
        V up = FLIGHT_UP.sub(z.mul(FLIGHT_UP.dot(z)));
        if (up.len() < 1e-3) up = POLE_J.sub(z.mul(POLE_J.dot(z)));
        V y = up.norm();
        // Same handedness as trackBasis: x = y × z with z the heading.
        return new V[]{y.cross(z).norm(), y, z};
    }

    static double k(float ct, double a, double b) {
        // Eased progress of ct from a to b; a must differ from b.
        return smooth((ct - a) / (b - a));
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // The shot itself. Positions are in the shot's frame (see Shot.frame).
    // ─────────────────────────────────────────────────────────────────────────────

    public static Shot shot(float ct) {
        // ── 0. CLIMB ────────────────────────────────────────────────────────
        if (ct < SOLAR) {
            double h = pow(10, pchip(ct, CLIMB_T, CLIMB_H));
            // Frame 0 puts Earth's centre at the origin with L on the surface, so L·(1 + h) stands
            // h above the site.
            V pos = L.add(L.mul(h)).add(ASIDE.mul(h * 0.3)); // a gentle bearing swing with altitude
            // smooth's argument runs from 0 at h ≈ 10^−1.3 ≈ 0.05 to 1 at h ≈ 10^0.6 ≈ 4, moving
            // the look point from the site to Earth's centre.
            double tilt = smooth((log10(h) + 1.3) / 1.9);
            return plainShot(0, pos, L.lerp(V0, tilt), NU, lerp(62, 54, k(ct, SPACE, SOLAR)));
        }

        // ── 1. TRANSFER ─────────────────────────────────────────────────────
        if (ct < JUPITER) return cruise(ct);

        // ── 2. ARRIVAL ──────────────────────────────────────────────────────
        if (ct < LOAD) return arrival(ct);

        // ── 3–7. THE SHOT ───────────────────────────────────────────────────
        if (ct < SPIN) return load(ct);
        // The farLaps view splits the chase in two; the later part passes pull = true.
        if (ct < WIDE) return chase(ct, false);
        if (ct < CHASE) return farLaps(ct);
        if (ct < RELEASE) return chase(ct, true);
        if (ct < FLIGHT) return release(ct);
        return flight(ct);
    }

    /** The transfer in the Sol frame, from near Earth to Jupiter. */
    static Shot cruise(float ct) {
        // Distance from Jupiter in AU.
        double d = pow(10, pchip(ct, CRUISE_T, CRUISE_D));
        V from = P_SOLAR.sub(JUP_S).norm();
        // Turns the viewing direction toward APPROACH_J from ct 92 to 108, so arrival() can
        // continue along APPROACH_J.
        V dir = slerp(from, APPROACH_J, smooth((ct - 92) / 16));
        V pos = JUP_S.add(dir.mul(d));
        V toEarth = EARTH_S.sub(pos).norm();
        V toJupiter = JUP_S.sub(pos).norm();
        // The look turns from Earth to Jupiter between 85 and 93.
        V look = slerp(toEarth, toJupiter, k(ct, 85, 93));
        // Up hint is POLE_J tilted 30 % toward NU.
        return plainShot(1, pos, pos.add(look), POLE_J.lerp(NU, .30).norm(), lerp(56, 46, k(ct, 86, 110)));
    }

    /** Approach to Jupiter, then the dive to the breech. */
    static Shot arrival(float ct) {
        V breech = ringPoint(BREECH);
        if (ct < 141) {
            // Jupiter radii with origin at Jupiter's centre; identity basis and unit 1 make local
            // and frame coordinates coincide.
            double d = pow(10, pchip(ct, ARRIVE_T, ARRIVE_D));
            V dir = slerp(APPROACH_J, APPROACH_J.add(RU.mul(.35)).norm(), k(ct, 110, 141));
            V pos = dir.mul(d);
            // The look point moves from Jupiter's centre to a third of the way toward the breech.
            V look = breech.mul(.32 * k(ct, 118, 141));
            return localShot(2, 1, V0, IDENTITY, 1, pos, look, POLE_J, lerp(44, 52, k(ct, 110, 141)));
        }
        // 141→146: move from the last approach camera down to a point just beside the breech.
        Shot from = arrival(140.99f);
        // Exponent 2.2 starts the dive slowly and speeds it up.
        double e = pow(k(ct, 141, 146), 2.2);
        // Target just behind the breech along the track, slightly outward and above the ring
        // plane.
        V near = breech.add(tangent(BREECH).mul(-.004)).add(breech.norm().mul(.0035)).add(POLE_J.mul(.0012));
        V pos = from.camL().lerp(near, e);
        // The aim settles on the breech by 144, before the camera finishes its move at 146.
        V look = from.camL().add(from.fwdL()).lerp(breech, smooth(k(ct, 141, 144)));
        // Up hint turns from the pole to the outward direction at the breech, matching +Y of the
        // track frame load() uses next.
        return localShot(2, 1, V0, IDENTITY, 1, pos, look, POLE_J.lerp(breech.norm(), e).norm(),
                lerp(52, 64, e));
    }

    /**
     * The loading shot, in the track frame at the breech.
     */
    static Shot load(float ct) {
        // Track frame at the breech: +Z along the launch direction, +Y outward, +X along POLE_J.
        V[] b = trackBasis(BREECH);
        V origin = ringPoint(BREECH);
        // Local lengths are scaled by this factor into Jupiter radii.
        double unit = 1.4303900673713722e-05;
        V cam, look;
        double fov;
        if (ct < LOCK) {
            double k = k(ct, LOAD, LOCK);
            // The camera creeps in while the needle retracts, looking back down the track (−Z).
            cam = new V(lerp(0.052, 0.046, k), lerp(0.030, 0.024, k), lerp(0.64, 0.60, k));
            look = new V(0, lerp(-0.02, -0.012, k), lerp(-0.5, -0.2, k));
            fov = lerp(50, 60, k);
        } else {
            double k = k(ct, LOCK, SPIN);
            // Ease-out cubic e = 1 − (1 − k)³, e.g. 0.875 at k = 0.5, so the pull-back is fastest
            // right after LOCK.
            double e = 1 - pow(1 - k, 3);
            cam = new V(lerp(0.046, 0.130, e), lerp(0.024, 0.060, e), lerp(0.60, 0.950, e));
            look = new V(0, lerp(-0.012, -0.150, e), lerp(-0.20, -0.2, e));
            fov = lerp(58, 60, e);
        }
        return localShot(2, 2, origin, b, unit, cam, look, new V(0, 1, 0), fov);
    }

    /**
     * The chase, riding the needle along the track.
     * {@code pull}: the later, faster laps with a wider lens.
     */
    static Shot chase(float ct, boolean pull) {
        double a = needleAngle(ct);
        V[] b = trackBasis(a);
        // The origin follows the needle's ring point, so fixed local coordinates ride with the
        // needle.
        V origin = ringPoint(a);
        double unit = 1.4303900673713722e-05;
        V cam, look;
        double fov;
        if (!pull) {
            double k = k(ct, SPIN, WIDE);
            // Camera behind the needle (negative Z), looking ahead along the track.
            cam = new V(lerp(0.100, 0.085, k), lerp(0.045, 0.032, k), lerp(-0.42, -0.30, k));
            look = new V(lerp(0.0, 0.01, k), lerp(-0.25, -0.40, k), lerp(0.60, 1.20, k));
            fov = lerp(58, 68, k);
        } else {
            double k = k(ct, CHASE, RELEASE);
            cam = new V(lerp(0.070, 0.050, k), lerp(0.030, 0.022, k), lerp(-0.24, -0.16, k));
            look = new V(0, lerp(-0.45, -0.60, k), lerp(1.20, 2.00, k));
            // k² keeps the lens near 70 until late, widening to 94 at release.
            fov = lerp(70, 94, k * k);
        }
        return localShot(2, 2, origin, b, unit, cam, look, new V(0, 1, 0), fov);
    }

    /**
     * The whole ring in one slow pull-back.
     */
    static Shot farLaps(float ct) {
        double k = k(ct, WIDE, CHASE);
        V dir = slerp(LAPS_J, LAPS_J.add(RU.mul(.3)).norm(), k);
        // Jupiter-centred, from 7.4 to 6.6 Jupiter radii, drifting toward RU.
        V pos = dir.mul(lerp(7.4, 6.6, k));
        return localShot(2, 1, V0, IDENTITY, 1, pos, POLE_J.mul(-.05), POLE_J, lerp(46, 44, k));
    }

    /** The instant after release, beside the breech with a short camera kick. */
    static Shot release(float ct) {
        V breech = ringPoint(BREECH);
        // 0 at release, rising fast then decaying: 0.5 units after release, e^−0.45 × (1 − e^−2.5)
        // ≈ 0.586.
        double kick = Math.exp(-(ct - RELEASE) * .9) * (1 - Math.exp(-(ct - RELEASE) * 5.0));
        // Behind the breech along −RU, above the plane and outward (−RV is BREECH_UP).
        V pos = breech.add(RU.mul(-.16 - kick * .020)).add(POLE_J.mul(.035)).add(RV.mul(-.075));
        // Looks along the launch direction RU.
        V look = breech.add(RU.mul(.90));
        return localShot(2, 1, V0, IDENTITY, 1, pos, look, POLE_J, 58 + kick * 8);
    }

    /**
     * The flight camera: along the Bézier in the Sol frame, then down onto Earth in the Earth frame.
     */
    static Shot flight(float ct) {
        V pos, dir;
        int frame;
        double unit;
        // Before EARTHWARD the origin rides the Bézier in AU; afterwards it drops along L in Earth
        // radii, where the Bézier's end tangent already points along −L.
        if (ct < EARTHWARD) {
            double u = pchip(ct, FLIGHT_T, FLIGHT_U);
            pos = bezier(u);
            dir = bezierTangent(u);
            frame = 1;
            unit = 6.6845871222684464e-09;
        } else {
            pos = L.mul(1 + descentH(ct));
            dir = L.mul(-1);
            frame = 0;
            unit = 0.0001569612305760477;
        }
        V[] b = flightBasis(dir);
        V cam, look;
        double fov;
        if (ct < SWING) { // close chase, looking between the needle and Jupiter
            double k = k(ct, FLIGHT, SWING);
            cam = new V(lerp(0.42, 0.30, k), lerp(0.16, 0.12, k), lerp(1.25, 1.45, k));
            // Jupiter's direction in the flight basis; the km scaling has no effect once
            // normalised.
            V jup = toLocal(b, JUP_S.sub(pos).mul(1.495978707E08)).norm();
            V atNeedle = new V(0, 0, -.25).sub(cam).norm();
            // Aim blends from the needle at local z = −0.25 toward Jupiter, the weight falling
            // from 0.45 to 0.20.
            look = cam.add(atNeedle.lerp(jup, lerp(.45, .20, k)).norm());
            fov = lerp(58, 46, k);
        } else if (ct < SWUNG) { // swing around to behind the needle
            double k = k(ct, SWING, SWUNG);
            // At k = 0, ang = atan2(0.30, 1.45) ≈ 0.204 and rr = 1.48 put the camera near (0.30,
            // 0.12, 1.45), where the close chase ends; at k = 1, ang = π gives (0.05, 0.10,
            // −1.30), where the trailing chase starts.
            double ang = atan2(.30, 1.45) + (PI - atan2(.30, 1.45)) * k, rr = lerp(1.48, 1.30, k);
            cam = new V(sin(ang) * rr * (1 - .96 * k) + .05 * k, lerp(.12, .10, k), cos(ang) * rr);
            look = new V(0, 0, lerp(-.20, .8, k)); fov = lerp(44, 58, k);
        } else if (ct < 286) { // trailing chase
            double k = k(ct, SWUNG, 286);
            cam = new V(.05, lerp(.10, .07, k), lerp(-1.30, -.95, k)); look = new V(0, 0, .8);
            fov = lerp(58, 64, k);
        } else { // descent, looking down toward the ground
            double k = k(ct, 286, BACK);
            cam = new V(lerp(.05, .26, k), lerp(.07, -.12, k), lerp(-.95, -.70, k));
            // Starts along the heading (−L, down at the site), then tips toward local +Y.
            look = cam.add(new V(lerp(0, -.18, k), lerp(0, 1.05, k), 1).norm());
            fov = lerp(64, 74, k);
        }
        // Mode 3: the origin is the needle's point on the path, so cam offsets stay relative to
        // it.
        return localShot(frame, 3, pos, b, unit, cam, look, new V(0, 1, 0), fov);
    }

    // ── covers ──────────────────────────────────────────────────────────────────

    public static float cover(float ct) {
        // E.g. cover(56) = 0.5; 0 before DISSOLVE and from BACK on.
        return ct < DISSOLVE || ct >= BACK ? 0f : clampF((ct - DISSOLVE) / (SPACE - DISSOLVE), 0f, 1f);
    }

    // ── the shader uniforms ─────────────────────────────────────────────────────

    /** Whether the mechanical scene is drawn. */
    public static boolean mech(float ct) {
        return ct >= JUPITER && ct < BACK;
    }

    static float travel(float ct) {
        // Up during the cruise (86–110) and again in the flight (257–292).
        return max(window(ct, 86f, 92f, 104f, JUPITER),
                window(ct, 257f, SWING, 288f, 292f));
    }

    static float beta(float ct) {
        // Up to 0.82 between FLIGHT and the descent.
        return .82f * window(ct, FLIGHT, 261f, EARTHWARD, 286f);
    }

    static float belt(float ct) {
        return window(ct, BELT_IN, 268f, 275f, BELT_OUT);
    }

    static float plasma(float ct) {
        // Ramps from one unit before ENTRY over four units.
        return smoothF((ct - ENTRY + 1) / 4f);
    }

    /**
     * Uniforms for the space shaders. The shot position is re-expressed per frame:
     * frame 0 in Earth radii, frame 1 in AU (Sol frame), frame 2 in Jupiter radii.
     */
    public static void spaceUniforms(float ct, float cover, float seed, BiConsumer<String, float[]> u) {
        // Rebuilt on every call; nothing is cached.
        Shot shot = shot(ct);
        double tFov = Math.tan(Math.toRadians(shot.fov()) * .5);
        u.accept("CamFwd", shot.fwd().f());
        u.accept("CamUp", shot.up().f());
        u.accept("CamRight", shot.right().f());
        // s: Sol-frame position (AU); e: Earth-relative position (Earth radii).
        V s = shot.frame() == 0 ? EARTH_S.add(shot.pos().mul(4.258750455597227e-05))
                : shot.frame() == 1 ? shot.pos() : JUP_S.add(shot.pos().mul(RJ_AU));
        // 23481.07 is km per AU over 6371 km per Earth radius; Jupiter-frame positions go through
        // s.
        V e = shot.frame() == 0 ? shot.pos()
                : shot.frame() == 1 ? shot.pos().sub(EARTH_S).mul(23481.065876628472)
                : s.sub(EARTH_S).mul(23481.065876628472);
        // 2139.83 is 1 / RJ_AU, turning AU into Jupiter radii.
        V j = shot.frame() == 2 ? shot.pos() : s.sub(JUP_S).mul(2139.833083491868);
        // Each uniform is the vector from the camera to the body, hence target minus camera.
        u.accept("EarthRel", V0.sub(e).f());
        u.accept("MoonRel", MOON_G.sub(e).f());
        u.accept("EarthX", EARTH_AXES[0].f());
        u.accept("EarthY", EARTH_AXES[1].f());
        u.accept("EarthZ", EARTH_AXES[2].f());
        u.accept("SunDir", SUN_DIR.f());
        u.accept("SiteN", L.f());
        u.accept("SunRelS", V0.sub(s).f());
        // Four floats per planet: offset from the camera in AU, then PLANETS[i][2] divided by km
        // per AU; that entry must be a Double or the cast throws.
        float[] planets = new float[PLANET_S.length * 4];
        for (int i = 0; i < PLANET_S.length; i++) {
            V rel = PLANET_S[i].sub(s);
            planets[4 * i] = (float) rel.x();
            planets[4 * i + 1] = (float) rel.y();
            planets[4 * i + 2] = (float) rel.z();
            planets[4 * i + 3] = (float) ((Double) PLANETS[i][2] / 1.495978707E08);
        }
        u.accept("Planet", planets);
        u.accept("Ecliptic", ECLIPTIC_N.f());
        u.accept("SaturnPole", SATURN_POLE.f());
        u.accept("GalaxyN", GALAXY_N.f());
        u.accept("ToCentre", TO_CENTRE.f());
        u.accept("JupRel", V0.sub(j).f());
        u.accept("JupPole", POLE_J.f());
        u.accept("JupX", JUP_X.f());
        u.accept("JupZ", JUP_Z.f());
        u.accept("SunJ", SUN_J.f());
        // The needle sits at the breech outside the spin.
        double na = ct < SPIN ? BREECH : ct < RELEASE ? needleAngle(ct) : BREECH;
        u.accept("NeedleJ", ringPoint(na).norm().f());
        u.accept("BreechJ", ringPoint(BREECH).norm().f());
        // Fixed P_SOLAR-to-Jupiter line before arrival, the basis +Z (path or descent heading) in
        // flight shots, else the view direction.
        V heading = ct < JUPITER ? JUP_S.sub(P_SOLAR).norm()
                : shot.mode() == 3 ? toWorld(shot.basis(), new V(0, 0, 1)) : shot.fwd();
        u.accept("Heading", heading.f());
        // 1 in the Earth and Sol frames, 0 in Jupiter's.
        float earthRemote = shot.frame() == 0 ? 1f : shot.frame() == 1 ? 1f : 0f;
        // Also set when a Sol- or Earth-frame camera is within 400 Jupiter radii of Jupiter.
        float mechRemote = (shot.frame() == 2 || j.len() < 400.0) ? 1f : 0f;
        // Blur only for track-frame shots, capped at 0.35.
        float blur = shot.mode() == 2 ? (float) Math.min(angularSpeed(ct) * 0.5, 0.35) : 0f;
        u.accept("G0", new float[]{(float) tFov, ct / 20f, seed, cover});
        u.accept("G1", new float[]{earthRemote, 1f,
                mechRemote,
                clampF((ct - DISSOLVE) / (SPACE - DISSOLVE), 0f, 1f)});
        u.accept("G2", new float[]{0.2727f, 0.004650467f, travel(ct), beta(ct)});
        u.accept("G3", new float[]{sinceRelease(ct), blur, lightning(ct), 0f});
        // w carries the frame number as a float; plasma only in the Earth frame.
        u.accept("G4", new float[]{ringGlow(ct), shot.frame() == 0 ? plasma(ct) : 0f, (float) RING_R, shot.frame()});
        // x is a window over DISSOLVE to SOLAR, z over EARTHWARD to 301, w the descent altitude in
        // Earth radii or −1 before EARTHWARD.
        u.accept("G5", new float[]{window(ct, DISSOLVE, SPACE, 78f, SOLAR), (float) RING_MINOR,
                window(ct, EARTHWARD, 285f, BACK, 301f),
                ct >= EARTHWARD ? (float) descentH(ct) : -1f});
    }

    /**
     * Uniforms for the mechanical shaders, in the shot's local frame.
     */
    public static void mechUniforms(float ct, float seed, BiConsumer<String, float[]> u) {
        // Same Shot as spaceUniforms at equal ct, passed in local coordinates.
        Shot shot = shot(ct);
        double tFov = Math.tan(Math.toRadians(shot.fov()) * .5);
        u.accept("CamPos", shot.camL().f());
        u.accept("CamFwd", shot.fwdL().f());
        u.accept("CamUp", shot.upL().f());
        u.accept("CamRight", shot.rightL().f());
        V[] b = shot.basis();
        V jupS = JUP_S;
        // Sol-frame position of the frame origin, in AU.
        V here = scenePos(shot, shot.origin());
        V jupL;
        double jupR;
        if (shot.mode() == 1) {
            // Jupiter-centred shots: the globe is the unit sphere at the origin.
            jupL = V0;
            jupR = 1;
        } else {
            // Other modes express Jupiter's centre and radius in local units: kilometres divided
            // by km per local unit.
            double perUnit = unitKm(shot);
            V rel = jupS.sub(here).mul(1.495978707E08);
            // In Jupiter's frame the origin is already relative to Jupiter, so the offset comes
            // straight from Jupiter radii.
            if (shot.frame() == 2) rel = V0.sub(shot.origin()).mul(RJ_KM);
            jupL = toLocal(b, rel).mul(1.0 / perUnit);
            jupR = RJ_KM / perUnit;
        }
        // Fixed SUN_DIR around Earth, else from the origin toward the Sol origin; SUN_J replaces
        // it in Jupiter's frame.
        V sunDir = shot.frame() == 0 ? SUN_DIR : V0.sub(here).norm();
        if (shot.frame() == 2) sunDir = SUN_J;
        V keyL = toLocal(b, sunDir);
        // Track shots dim in Jupiter's shadow; other modes are fully lit.
        float lit = shot.mode() == 2 ? sunlit(shot.origin()) : 1f;
        V earthL;
        double earthR;
        if (shot.frame() == 0) {
            // Earth frame: centre offset and radius in km.
            earthL = toLocal(b, V0.sub(shot.origin())).mul(6371.0);
            earthR = 6371.0;
        } else {
            V rel = EARTH_S.sub(here).mul(1.495978707E08);
            if (shot.mode() == 1) {
                // Jupiter-centred shots work in Jupiter radii, so the AU offset is scaled by 1 /
                // RJ_AU.
                earthL = toLocal(b, EARTH_S.sub(here).mul(2139.833083491868));
            } else {
                earthL = toLocal(b, rel).mul(1.0 / unitKm(shot));
            }
            earthR = shot.mode() == 1 ? 0.09113015119223013 : 6371.0 / unitKm(shot);
        }
        u.accept("KeyDir", keyL.norm().f());
        // Key intensity 3.2, cut to 0.55 of that away from Earth.
        u.accept("KeyCol", new float[]{1f, .95f, .86f, 3.2f * lit * (shot.frame() == 0 ? 1f : .550f)});
        // Fill light from Earth in the Earth frame, otherwise from Jupiter.
        V fillDir = shot.frame() == 0 ? earthL.norm()
                : jupL.len() > 1e-9 ? jupL.norm() : new V(0, -1, 0);
        float[] fillCol = shot.frame() == 0 ? new float[]{.45f, .62f, 1f, .50f}
                : new float[]{.95f, .68f, .44f, shot.mode() == 3 && ct >= SWING ? .080f : .550f * (.3f + .7f * lit)};
        u.accept("FillDir", fillDir.f());
        u.accept("FillCol", fillCol);
        u.accept("JupC", new float[]{(float) jupL.x(), (float) jupL.y(), (float) jupL.z(), (float) jupR});
        u.accept("EarthC", new float[]{(float) earthL.x(), (float) earthL.y(), (float) earthL.z(), (float) earthR});
        u.accept("RingU", RU.f());
        u.accept("RingV", RV.f());
        u.accept("RingN", POLE_J.f());

        double track = trackKm(ct);
        // At 100.3 km, 100.3 / 0.8 = 125.375, so base = 125 and phase ≈ 0.3 km into the hoop.
        double phase = track % HOOP_KM;
        double base = Math.floor(track / HOOP_KM);
        base %= 4096.0; // keeps the hoop index small enough for a float
        float laps = (float) laps(ct);
        double na = needleAngle(ct);
        // Grows with angular speed from 0.05, capped at 1.6π.
        double trail = Math.min(angularSpeed(ct) * 6.0 + 0.05, 5.026548245743669);
        // −1 before LOCK, then time since LOCK / 20.
        float lock = ct >= LOCK ? (ct - LOCK) / 20f : -1f;
        // Uses track speed, not angular speed, and has no cap.
        float blur = (float) (trackSpeed(ct) * 0.5);
        u.accept("N0", new float[]{(float) tFov, ct / 20f, seed, shot.mode()});
        // Java's % keeps the sign, so at the spin's start w is −π/2.
        u.accept("N1", new float[]{(float) RING_R, (float) RING_MINOR, (float) BREECH, (float) (na % (2 * PI))});
        u.accept("N2", new float[]{activation(ct), ringGlow(ct), heat(ct), laps});
        u.accept("N3", new float[]{sinceRelease(ct), lock, (float) trail, lit});
        u.accept("N4", new float[]{(float) phase, (float) base, blur,
                (float) (shot.mode() == 2 && ct < SPIN ? loadZ(ct) : 0)});
        // y advances 40 per time unit from BELT_IN, negative before it.
        u.accept("N5", new float[]{belt(ct), (ct - BELT_IN) * 40, plasma(ct),
                ct >= ENTRY ? (ct - ENTRY) / 20f : -1f});
        u.accept("N6", new float[]{.80f,
                (ct >= SPIN && ct < RELEASE) ? 1f : 0f,       // spinning
                (ct >= LOAD && ct < LOAD + 16) ? 1f : 0f,     // loading
                beta(ct)});
    }

    /** A point of the shot's frame, converted to the Sol frame. */
    static V scenePos(Shot s, V o) {
        // Scales Earth or Jupiter radii to AU and offsets by that body's Sol position, as
        // spaceUniforms does for s.
        return s.frame() == 0 ? EARTH_S.add(o.mul(4.258750455597227e-05)) : s.frame() == 1 ? o : JUP_S.add(o.mul(RJ_AU));
    }

    /** Kilometres per shot-local unit. */
    static double unitKm(Shot s) {
        // Frame unit times the km size of that frame's unit: 6371, km per AU or RJ_KM.
        return s.unit() * (s.frame() == 0 ? 6371.0 : s.frame() == 1 ? 1.495978707E08 : RJ_KM);
    }

    /** Whether a point near Jupiter is in sunlight, fading across the edge of Jupiter's shadow. */
    static float sunlit(V at) {
        // at is in Jupiter radii from Jupiter's centre; any point on the sunward side counts as
        // lit.
        double along = at.dot(SUN_J);
        if (along > 0) return 1f;
        double off = at.sub(SUN_J.mul(along)).len();
        // Fades from 0 at 0.97 radii off the shadow axis to 1 at 1.05, halfway at 1.01.
        return (float) smooth((off - 0.97) / 0.08);
    }

    // ── on-screen object tags ───────────────────────────────────────────────────
    public record Tag(String name, String detail, V rel) {
    }

    /** The tags to show at time {@code ct}, each with its position relative to the camera. */
    public static List<Tag> tags(float ct) {
        // Each tag's rel is in the current frame's units, from the camera.
        Shot s = shot(ct);
        List<Tag> out = new ArrayList<>();
        if (s.frame() == 0 && ct < SOLAR) {
            // From 70 to 72 both TARGET and EARTH/MOON show.
            if (ct < 72f) out.add(new Tag("TARGET", "KINETIC LOCK", L.sub(s.pos())));
            if (ct >= 70f) {
                out.add(new Tag("EARTH", "6,371 KM", V0.sub(s.pos())));
                out.add(new Tag("MOON", "384,400 KM", MOON_G.sub(s.pos())));
            }
        }
        // Sol frame, offsets in AU.
        if (s.frame() == 1 && ct < JUPITER) {
            out.add(new Tag("SOL", "G2V", V0.sub(s.pos())));
            out.add(new Tag("EARTH", "SOL-3 · TARGET", EARTH_S.sub(s.pos())));
            out.add(new Tag("JUPITER", "5.2 AU · SS-03", JUP_S.sub(s.pos())));
        }
        // Jupiter radii; from 143 no Jupiter tag shows.
        if (s.mode() == 1 && ct < 143f) {
            out.add(new Tag("JUPITER", "71,492 KM · 318 M⊕", V0.sub(s.pos())));
            if (ct >= RING - 4) out.add(new Tag("BREECH", "SS-03 MASS DRIVER", ringPoint(BREECH).sub(s.pos())));
        }
        if (s.mode() == 3 && ct < EARTHWARD) {
            // Earth is tagged once the camera has swung behind the needle.
            if (ct >= SWUNG) out.add(new Tag("EARTH", "TARGET", EARTH_S.sub(scenePos(s, s.pos()))));
        }
        if (s.mode() == 3 && ct >= EARTHWARD && ct < 286f) {
            // Earth frame after EARTHWARD, offsets in Earth radii.
            out.add(new Tag("MOON", "PASS 12,100 KM", MOON_G.sub(s.pos())));
        }
        return out;
    }

    /** Distance in km from the camera to the target point above the site. */
    public static double rangeKm(float ct) {
        Shot s = shot(ct);
        V o = scenePos(s, s.pos());
        // Earth frame measures in Earth radii × 6371; other frames go through AU, with the site
        // point L lifted into AU.
        return s.frame() == 0 ? s.pos().sub(L).len() * 6371.0
                : o.sub(EARTH_S.add(L.mul(4.258750455597227e-05))).len() * 1.495978707E08;
    }

    /**
     * One camera sample, in world axes and in the shot's local basis.
     */
    public record Shot(int frame, V pos, V fwd, V up, V right, double fov,
                       int mode, V origin, V[] basis, double unit,
                       V camL, V fwdL, V upL, V rightL) {
    }
}
