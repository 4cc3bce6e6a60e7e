/*
 * Computes a scripted camera flight that zooms out from a surface site through the solar system to
 * a galactic viewpoint and back, and turns each time into shader uniforms and on-screen labels.
 * Static initialisers build the fixed scene (Earth basis, sun and planet layout, galactic frame,
 * gun frame). They run in textual order, and later zoom tables read values such as surfaceDist and
 * gunAim. poseAt picks a time segment, interpolates a log10 distance with hermite and builds a
 * Pose through makePose, which carries the eye in all three frames. emitCamera, labelsAt and
 * distanceKm all read that pose, while emitFilmCamera and emitMuzzleCamera use the separate
 * cameraOrbit path in gun coordinates.
 */
package com.selvitec.client.star.gravitia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

// Camera path through three nested frames: Earth radii, AU and thousands of
// light years. The distance scale is logarithmic per keyframe segment.
public final class SpaceBodies {

    // ---- basis axes ----
    public static final Vec up      = new Vec(0.0, 1.0, 0.0);
    public static final Vec negZ    = new Vec(0.0, 0.0, -1.0);
    public static final Vec xAxis   = new Vec(1.0, 0.0, 0.0);

    // ---- Earth basis from the site's latitude and longitude ----
    public static final Vec[] earthAxes;
    static {
        // pole and m are unit vectors built from the site latitude and longitude, m lying in the
        // meridian plane; n completes the right-handed triple.
        double lat = Math.toRadians(36.1);
        double lon = Math.toRadians(-112.1);
        Vec pole = new Vec(Math.cos(lat) * Math.sin(lon), Math.sin(lat), Math.cos(lat) * Math.cos(lon));
        Vec m = new Vec(-Math.sin(lat) * Math.sin(lon), Math.cos(lat), -Math.sin(lat) * Math.cos(lon));
        Vec n = m.cross(pole).normalized();
        // Entry k takes the k-th components of pole, m and n and places them along up, negZ and
        // xAxis, so each entry works out to (n_k, pole_k, -m_k).
        earthAxes = new Vec[]{
            up.scale(pole.x).add(negZ.scale(m.x)).add(xAxis.scale(n.x)),
            up.scale(pole.y).add(negZ.scale(m.y)).add(xAxis.scale(n.y)),
            up.scale(pole.z).add(negZ.scale(m.z)).add(xAxis.scale(n.z))
        };
    }

    // ---- directions (sun 38 deg above the horizon) ----
    public static final Vec sunDir = up.scale(Math.sin(Math.toRadians(38.0)))
        .add(xAxis.scale(-0.64).add(negZ.scale(-0.77)).normalized()
            .scale(Math.cos(Math.toRadians(38.0)))).normalized();
    public static final Vec tiltAxis = xAxis.scale(0.8).add(negZ.scale(0.5)).normalized();
    public static final Vec moonPos = up.scale(-0.75)
        .add(xAxis.scale(-0.4).add(negZ.scale(0.53))).normalized().scale(60.3);

    // ---- solar frame: the sun at the origin, Earth opposite the sun
    //      direction, the planets laid out in the ecliptic ----
    public static final Vec earthPos = sunDir.scale(-1.0);
    /**
     * Being perpendicular to both earthPos and up, this normal puts the sun–Earth line and the up
     * direction inside the ecliptic, so any point earthPos + up*d stays in that plane.
     */
    public static final Vec eclipticNormal = earthPos.cross(up).normalized();
    private static double surfaceDist;
    private static Vec satellitePos;
    static {
        // distance along up from Earth to Saturn's orbit (9.537 AU squared)
        double b = earthPos.dot(up);
        // Solves |earthPos + up*d|^2 = 9.537^2 as d^2 + 2bd + (|earthPos|^2 - R^2) = 0 and keeps
        // the positive root; earthPos has unit length, so d2 is negative and the root is real.
        double d2 = earthPos.dot(earthPos) - 90.95436900000001;
        surfaceDist = -b + Math.sqrt(b * b - d2);
        // This sits on Saturn's orbit radius but for the small xAxis nudge, and the B zoom table
        // aims the camera just short of and just past surfaceDist.
        satellitePos = earthPos.add(up.scale(surfaceDist)).add(xAxis.scale(-0.001));
    }
    public static final Vec saturnPole = up.scale(0.42).add(negZ.scale(0.9)).normalized();
    // order: Mercury, Venus, Earth, Mars, Jupiter, Saturn, Uranus, Neptune
    // {name, distance AU, radius km, angle in the ecliptic from the Earth line}
    public static final Object[][] planetData = {
        {"MERCURY", 0.387, 2440.0, 118.0},
        {"VENUS",   0.723, 6052.0, -64.0},
        {"EARTH",   1.0,   6371.0, 0.0},
        {"MARS",    1.524, 3390.0, 152.0},
        {"JUPITER", 5.203, 69911.0, -118.0},
        {"SATURN",  9.537, 58232.0, 0.0},
        {"URANUS",  19.19, 25362.0, 76.0},
        {"NEPTUNE", 30.07, 24622.0, -150.0}
    };
    public static final Vec[] planetPositions;
    static {
        Vec earthDir = earthPos.normalized();
        // sideways lies in the ecliptic at right angles to the Earth line, so earthDir and
        // sideways span the plane where the planets are placed.
        Vec sideways = eclipticNormal.cross(earthDir).normalized();
        Vec[] pos = new Vec[planetData.length];
        for (int i = 0; i < planetData.length; i++) {
            // Earth and Saturn reuse positions computed above instead of the angle table, which
            // keeps them matched to the camera targets.
            if (i == 2) {
                pos[i] = earthPos;
            } else if (i == 5) {
                pos[i] = satellitePos;
            } else {
                double au = (Double) planetData[i][1];
                double angle = Math.toRadians((Double) planetData[i][3]);
                // Polar placement at distance au: for Mercury, 118 degrees gives cos = -0.469 and
                // sin = 0.883, so the point is 0.387 * that pair, about -0.18 along earthDir and
                // 0.34 sideways.
                pos[i] = earthDir.scale(Math.cos(angle) * au).add(sideways.scale(Math.sin(angle) * au));
            }
        }
        planetPositions = pos;
    }

    // ---- galactic frame, in thousands of light years: north = disc normal ----
    public static final Vec galaxyNorth = up.scale(Math.sin(Math.toRadians(42.0)))
        .add(xAxis.scale(0.35).add(negZ.scale(0.94)).normalized()
            .scale(Math.cos(Math.toRadians(42.0)))).normalized();
    public static final Vec toCentre;
    static {
        Vec raw = xAxis.scale(-0.9).add(negZ.scale(0.3));
        // Strips the galaxyNorth component from raw, so toCentre lies in the disc plane and
        // sunGalactic ends up in the disc.
        toCentre = raw.subtract(galaxyNorth.scale(galaxyNorth.dot(raw))).normalized();
    }
    public static final Vec sunGalactic = toCentre.scale(-26.4); // Sol, 26,400 ly from core
    private static Vec gunPos = sunGalactic.add(up.scale(58.0)); // 58,000 ly from Sol

    // ---- gun frame axes ----
    private static Vec gunZ = up;
    /**
     * Projects galaxyNorth onto the plane normal to up, which makes gunX, gunY and gunZ
     * orthonormal as long as galaxyNorth is not parallel to up.
     */
    private static Vec gunX = galaxyNorth.subtract(gunZ.scale(galaxyNorth.dot(gunZ))).normalized();
    private static Vec gunY = gunX.cross(gunZ);
    private static Vec gunOffset = new Vec(0.37, -0.74, 0.56).normalized();
    /**
     * Since the gun axes are orthonormal and gunOffset is unit length, recoilDir is a unit vector,
     * so gunAim below lies exactly 45 units from gunPos.
     */
    private static Vec recoilDir =
        gunY.scale(gunOffset.x).add(gunX.scale(gunOffset.y)).add(gunZ.scale(gunOffset.z));
    /**
     * toGunFrame reads gunX, gunY and gunZ, which must already be set at this point in the static
     * order.
     */
    private static Vec gunBack = toGunFrame(gunPos.scale(-1.0).normalized());
    private static Vec gunAim = gunPos.add(recoilDir.scale(45.0));

    // texture name -> resource path(s), several joined by '+'
    public static final Map<String, String> textures;
    static {
        String[] textureKeys = {"EarthDay", "EarthAux", "MoonColor", "MilkyWay", "MilkyTop", "Planets", "Rings"};
        // A LinkedHashMap keeps the insertion order of the texture entries when iterated.
        textures = new LinkedHashMap<>();
        textures.put("EarthDay", "moonfall/earth_day.jpg");
        textures.put("EarthAux", "moonfall/earth_lights.jpg+moonfall/earth_clouds.jpg+moonfall/earth_height.jpg");
        textures.put("MoonColor", "moonfall/moon_color.jpg");
        textures.put("MilkyWay", "moonfall/milky_way.jpg");
        textures.put("MilkyTop", "shooting_star/milky_way_top.jpg");
        textures.put("Planets", "shooting_star/planets.jpg");
        textures.put("Rings", "shooting_star/saturn_ring.jpg");
    }

    // ===================================================================
    // Keyframes (t -> pose). Between keys eye position moves in log10
    // distance with hermite interpolation; the centre/up/fov blend along
    // the segment. Each segment has its key times and log10 distances.
    // ===================================================================
    private static double[] zoomKeysA = {58.0, 72.0, 90.0, 100.0, 108.0, 118.0, 126.0};
    private static double[] zoomLogA  = {
        log10(0.0016), log10(0.008), log10(0.6), log10(2.4), log10(4.2), log10(40.0), log10(141.0)
    };
    private static double[] zoomKeysB = {126.0, 136.0, 139.0, 146.0, 150.0, 158.0, 170.0};
    /**
     * Reads surfaceDist, so this table has to stay below the static block that computes it.
     */
    private static double[] zoomLogB  = {
        log10(0.006047425646948062), log10(9.9), log10(surfaceDist - 0.0015),
        log10(surfaceDist + 0.006), log10(10.6), log10(38.0), log10(88.0)
    };
    private static double[] zoomKeysC = {170.0, 176.0, 181.0, 191.0, 197.0, 204.0};
    /**
     * The last key makes the C segment end exactly at the distance of gunAim from the galactic
     * origin.
     */
    private static double[] zoomLogC  = {
        log10(1.73e-06), log10(0.0003), log10(0.15), log10(10.0), log10(50.0), log10(gunAim.length())
    };
    /**
     * Keys start at 214, not 204; poseAt covers the gap from 204 to 214 with a hold at gunAim.
     */
    private static double[] zoomKeysD = {214.0, 220.0, 228.0, 234.0, 238.0};
    private static double[] zoomLogD  = {
        log10(35.0), log10(14.0), log10(0.8), log10(0.004), log10(2e-06)
    };
    private static double[] zoomKeysE = {314.0, 318.0, 320.0, 322.0, 324.0};
    private static double[] zoomLogE  = {
        log10(58.0), log10(57.6), log10(18.0), log10(0.3), log10(2e-06)
    };
    private static double[] zoomKeysF = {324.0, 325.5, 326.0, 327.0};
    private static double[] zoomLogF  = {
        log10(126.0), log10(10.5), log10(9.9), log10(0.0042)
    };
    private static double[] zoomKeysG = {327.0, 331.0, 342.0};
    private static double[] zoomLogG  = {
        log10(98.0), log10(1.4), log10(0.08)
    };
    public static final Vec origin = new Vec(0.0, 0.0, 0.0);

    /**
     * kind 0 means Earth frame, 1 solar and any other value galactic. The callers pass 0, 1 or 2,
     * and distanceKm and emitCamera test for 2.
     */
    public static Pose makePose(int kind, Vec pos, Vec target, Vec rawUp, double fov) {
        // pos is given in the frame named by kind; the pose carries it in
        // the Earth, solar and galactic frames
        Vec g, s, e;
        if (kind == 0) {            // Earth frame
            e = pos;
            // The Earth-to-solar factor and the solar-to-Earth factor 23481.07 are reciprocals, as
            // are 1.58e-08 and 6.32e07, so the three branches convert the same point consistently
            // in both directions.
            s = earthPos.add(e.scale(4.258750455597227e-05));
            g = sunGalactic.add(s.scale(1.5812558341348946e-08));
        } else if (kind == 1) {     // solar frame
            s = pos;
            e = pos.subtract(earthPos).scale(23481.065876628472);
            g = sunGalactic.add(s.scale(1.5812558341348946e-08));
        } else {                    // galactic frame
            g = pos;
            s = pos.subtract(sunGalactic).scale(6.3240873387645096E07);
            e = s.subtract(earthPos).scale(23481.065876628472);
        }
        Vec forward = target.subtract(pos).normalized();
        // If rawUp is parallel to forward the cross product is near zero; normalized then returns
        // it unchanged, and right and up degenerate.
        Vec right = forward.cross(rawUp).normalized();
        Vec up = right.cross(forward);
        return new Pose(e, s, g, forward, up, right, fov, kind);
    }

    /**
     * Segments: A before 126 (Earth frame), B before 170 (solar), C before 204 (galactic
     * zoom-out), a hold before 214, D from 214, and lunarPose from 314.
     */
    public static Pose poseAt(float time) {
        if (time >= 314.0F) return lunarPose(time);
        if (time < 126.0F) {
            // The hermite result is a log10 distance, so the camera moves by equal ratios per
            // second rather than equal steps.
            double distance = Math.pow(10.0, hermite(time, zoomKeysA, zoomLogA));
            Vec pos = up.add(up.scale(distance)).add(tiltAxis.scale(distance * 0.35));
            // The look target slides from the site to Earth's centre as log10 distance goes from
            // -1.3 to 0.6, which is about 0.05 to 4 Earth radii.
            double l = smoothstep((Math.log10(distance) + 1.3) / 1.9);
            Vec target = up.lerp(origin, l);
            return makePose(0, pos, target,
                negZ.lerp(up, 0.0),
                lerp(62.0, 56.0, smoothstep((time - 72.0F) / 50.0)));
        }
        if (time < 170.0F) {
            double distance = Math.pow(10.0, hermite(time, zoomKeysB, zoomLogB));
            // escape rises from 150 to 170 and lifts the camera out of the ecliptic; reveal runs
            // from 126 to 138 and fades the tilt offset into a small x offset.
            double escape = smoothstep((time - 150.0) / 20.0);
            double reveal = smoothstep((time - 126.0F) / 12.0);
            Vec fenceOffset = tiltAxis.scale(0.002101693349837231 * (1.0 - reveal))
                .add(xAxis.scale(reveal * 0.0006)).scale(1.0 - escape);
            Vec pos = earthPos.add(up.scale(distance))
                .add(fenceOffset).add(eclipticNormal.scale(distance * 0.7 * escape));
            // Turns the view from Earth toward the sun between 128 and 142.
            Vec seek = slerp(earthPos.subtract(pos).normalized(), pos.scale(-1.0).normalized(),
                smoothstep((time - 128.0) / 14.0));
            // A bump that rises over 139–142 and falls over 146–151; while it is up, the aim
            // swings toward satellitePos and the field of view widens by up to 8 degrees.
            double trim = smoothstep((time - 139.0) / 3.0) * (1.0 - smoothstep((time - 146.0) / 5.0));
            Vec aim = slerp(seek, satellitePos.subtract(pos).normalized(), trim);
            Vec newSky = negZ.lerp(eclipticNormal, escape).normalized();
            return makePose(1, pos, pos.add(aim),
                newSky, lerp(56.0, 60.0, smoothstep((time - 140.0) / 30.0)) + trim * 8.0);
        }
        if (time < 204.0F) {
            // Recursing just inside the B segment gives the start pose, so segment C begins from
            // where B ended.
            Pose from = poseAt(169.999F);
            Vec beeline = from.galactic.subtract(sunGalactic).normalized();
            double[] stairs = zoomLogC.clone();
            // Replacing the first key with the actual distance from Sol avoids a jump at t = 170.
            stairs[0] = Math.log10(from.galactic.subtract(sunGalactic).length());
            double distance = Math.pow(10.0, hermite(time, zoomKeysC, stairs));
            double glide = smoothstep((time - 170.0F) / 30.0F);
            Vec away = slerp(beeline, gunAim.normalized(), glide);
            // As the distance grows from about 2 to 50 units (log10 0.3 to 1.7), the centre moves
            // from Sol to the galactic origin and the up vector turns to galaxyNorth.
            double snap = smoothstep((Math.log10(distance) - 0.3) / 1.4);
            Vec centre = sunGalactic.lerp(origin, snap);
            Vec pos = centre.add(away.scale(distance));
            Vec up = from.camUp.lerp(galaxyNorth, snap).normalized();
            return makePose(2, pos, centre,
                up, lerp(60.0, 58.0, glide));
        }
        // By t = 204, glide and snap are both 1 and the distance equals |gunAim|, so C ends at
        // gunAim and this hold starts from that point.
        if (time < 214.0F) {
            double trim = smoothstep((time - 204.0F) / 10.0F);
            Vec fwd = slerp(gunAim.scale(-1.0).normalized(),
                gunPos.subtract(gunAim).normalized(), trim * 0.85);
            return makePose(2, gunAim,
                gunAim.add(fwd),
                galaxyNorth, lerp(58.0, 50.0, trim));
        }
        double[] zoom = zoomLogD.clone();
        // This replaces the first key with |gunAim - gunPos|, which is 45, so pos starts at gunAim
        // at t = 214 and the hold does not jump.
        zoom[0] = Math.log10(gunAim.subtract(gunPos).length());
        double distance = Math.pow(10.0, hermite(time, zoomKeysD, zoom));
        double s = smoothstep((time - 214.0F) / 24.0F);
        Vec away = slerp(gunAim.scale(-1.0).normalized(),
            gunPos.subtract(gunAim).normalized(), 0.85);
        Vec pos = gunPos.add(recoilDir.scale(distance));
        Vec fresh = slerp(recoilDir.scale(-1.0), gunPos.scale(-1.0).normalized(), 0.35);
        Vec aim = pos.add(slerp(away, fresh, smoothstep((time - 214.0F) / 10.0)));
        return makePose(2, pos, aim,
            galaxyNorth.lerp(gunX, s).normalized(),
            lerp(50.0, 40.0, s));
    }

    // Segments from t = 314 on: galactic, then solar, then Earth frame.
    private static Pose lunarPose(float time) {
        // Offsetting along up + drift, scaled by distance, keeps the viewing direction fixed while
        // only the range changes.
        Vec drift = xAxis.scale(0.06).add(negZ.scale(0.035));
        double fov = lerp(64.0, 80.0, smoothstep((time - 318.0F) / 14.0F));
        if (time < 324.0F) {
            // Each lunar sub-segment zooms toward a different body in its own frame: Sol in the
            // galaxy, Earth in the solar frame, then the site.
            double distance = Math.pow(10.0, hermite(time, zoomKeysE, zoomLogE));
            Vec pos = sunGalactic.add(up.scale(distance)).add(drift.scale(distance));
            return makePose(2, pos, sunGalactic, negZ, fov);
        }
        if (time < 327.0F) {
            double distance = Math.pow(10.0, hermite(time, zoomKeysF, zoomLogF));
            Vec pos = earthPos.add(up.scale(distance)).add(drift.scale(distance));
            return makePose(1, pos, earthPos, negZ, fov);
        }
        double distance = Math.pow(10.0, hermite(time, zoomKeysG, zoomLogG));
        Vec pos = up.add(up.scale(distance)).add(drift.scale(distance));
        return makePose(0, pos, up, negZ, fov);
    }

    // ===================================================================
    // Per-frame camera uniforms — one pose feeds the whole shader
    // ===================================================================
    public static void emitCamera(float t, float spin, float aspect, BiConsumer out) {
        // Every relative vector below is subtracted in double before toFloats narrows it, so small
        // offsets next to large coordinates are kept.
        Pose pose = poseAt(t);
        double tanHalfFov = Math.tan(Math.toRadians(pose.fov) * 0.5);
        boolean lunar = t >= 314.0F;
        out.accept("CamFwd", pose.camFwd.toFloats());
        out.accept("CamUp", pose.camUp.toFloats());
        out.accept("CamRight", pose.camRight.toFloats());
        out.accept("EarthRel", origin.subtract(pose.eye).toFloats());
        out.accept("MoonRel", moonPos.subtract(pose.eye).toFloats());
        out.accept("SiteRel", up.subtract(pose.eye).toFloats());
        out.accept("ThreadRel", up.subtract(pose.eye).toFloats());
        out.accept("EarthX", earthAxes[0].toFloats());
        out.accept("EarthY", earthAxes[1].toFloats());
        out.accept("EarthZ", earthAxes[2].toFloats());
        out.accept("SunDir", sunDir.toFloats());
        out.accept("SunRelS", origin.subtract(pose.sun).toFloats());
        // per planet: position relative to the camera and radius, in AU
        float[] pl = new float[planetPositions.length << 2];
        for (int i = 0; i < planetPositions.length; i++) {
            Vec rel = planetPositions[i].subtract(pose.sun);
            pl[(i << 2)] = (float) rel.x;
            pl[(i << 2) + 1] = (float) rel.y;
            pl[(i << 2) + 2] = (float) rel.z;
            // Turns the km radius from planetData into AU, to match the solar-frame positions.
            pl[(i << 2) + 3] = (float) ((Double) planetData[i][2] / 1.495978707E08);
        }
        out.accept("Planet", pl);
        out.accept("Ecliptic", eclipticNormal.toFloats());
        out.accept("SaturnPole", saturnPole.toFloats());
        out.accept("CentreRel", origin.subtract(pose.galactic).toFloats());
        out.accept("SunRelG", sunGalactic.subtract(pose.galactic).toFloats());
        out.accept("GalaxyN", galaxyNorth.toFloats());
        out.accept("ToCentre", toCentre.toFloats());
        out.accept("GunRel", gunPos.subtract(pose.galactic).toFloats());
        double crossing = pose.kind == 2 ? 58.0 : 1E09;
        // Outside the lunar range this falls from 1 to 0 between 128 and 136.
        float sunDown = 1.0F - (float) smoothstep((t - (lunar ? 360.0F : 128.0F)) / 8.0F);
        // In the lunar range this replaces the value above and rises from 0 to 1 between 326 and
        // 329.
        if (lunar) sunDown = (float) smoothstep((t - 327.0F + 1.0F) / 3.0F);
        // window gives, for example, t = 144 → 0.5 rising, t = 180 → 0.5 falling, and 1 between
        // 152 and 176.
        float saturnU = lunar ? 0.0F : window(t, 136.0F, 152.0F, 176.0F, 184.0F);
        float planetsU = lunar ? window(t, 314.0F, 316.0F, 321.0F, 325.0F) : (float) smoothstep((t - 180.0F) / 10.0F);
        // Goes from 0 at 4 units from Sol to 1 at 28 units, measured on a log scale; the 1e-12
        // floor keeps log10 finite when the camera sits at Sol.
        float galaxyU = (float) smoothstep((Math.log10(
            Math.max(pose.galactic.subtract(sunGalactic).length(), 1e-12)) - Math.log10(4.0))
            / (Math.log10(28.0) - Math.log10(4.0)));
        float toggleU = lunar ? 1.0F : (float) smoothstep((t - 214.0F) / 6.0F);
        float motesU = lunar ? 0.0F : (float) smoothstep((t - 190.0F) / 8.0F);
        out.accept("S0", new float[]{(float) tanHalfFov, t / 20.0F, aspect, spin});
        out.accept("S1", new float[]{sunDown, saturnU, planetsU, galaxyU});
        out.accept("S2", new float[]{toggleU, lunar ? 1.0F : 0.0F, ramp58to72(t), 0.2727F});
        out.accept("S3", new float[]{0.004650467F, motesU,
            lunar ? (float) smoothstep((t - 327.0F - 2.0F) / 5.0F) : 0.0F, t >= 314.0F ? 0.0F : 1.0F});
        out.accept("S4", new float[]{(float) Math.min(crossing, 1E09),
            lunar ? (t - 314.0F) / 20.0F : -1.0F, ramp331to342(t), pose.kind});
        out.accept("S5", new float[]{clamp01((t - 331.0F) / 11.0F), 0.0F, 0.0F, 0.0F});
    }

    /**
     * Linear from 0 at t = 58 to 1 at t = 72, clamped.
     */
    public static float ramp58to72(float t) {
        return clamp01((t - 58.0F) / 14.0F);
    }

    /**
     * The order of the checks matters: the range 238–318 and t ≥ 342 return 0 before the t ≥ 318
     * case returns 1.
     */
    public static float titleAlpha(float t) {
        if (t < 58.0F) return 0.0F;
        if (t >= 342.0F) return 0.0F;
        if (t >= 238.0F && t < 318.0F) return 0.0F;
        if (t >= 318.0F) return 1.0F;
        return ramp58to72(t);
    }

    public static boolean inTitleRange(float t) {
        return t >= 238.0F && t < 318.0F;
    }

    /**
     * A two-second smoothstep from 331 that stays at 1 until 342, then drops to 0.
     */
    public static float ramp331to342(float t) {
        if (t < 331.0F || t >= 342.0F) return 0.0F;
        return (float) smoothstep((t - 331.0F) / 2.0F);
    }

    // Railgun shot camera in the gun frame; returns {pos, forward, up, right}
    // and writes the field of view into fovOut[0].
    public static Vec[] cameraOrbit(float time, double[] fovOut) {
        // Before 290 the camera orbits at a shrinking radius; from 290 on it swings around the z
        // axis toward a point near the muzzle at z = -18.
        Vec worldUp = new Vec(0.0, 1.0, 0.0);
        Vec pos, target;
        double fov;
        if (time < 290.0F) {
            double approach = clamp01d((time - 238.0F) / 18.0);
            // Cubic ease-out: approach 0.5 gives eased 0.875, so most of the radius change from
            // 120 to 34 happens early.
            double eased = 1.0 - Math.pow(1.0 - approach, 3.0);
            double release = smoothstep((time - 250.0) / 40.0);
            double radius = lerp(120.0, 34.0, eased) - release * 10.0;
            double settle = smoothstep((time - 238.0F) / 18.0);
            // Rotating the offset about the y axis by up to -24 degrees between 244 and 290 rolls
            // the orbit around the gun.
            double roll = Math.toRadians(-24.0) * smoothstep((time - 244.0) / 46.0);
            Vec offset = gunOffset.scale(radius).add(new Vec(1.0, 0.0, 0.0).scale(
                lerp(0.0, 6.0, settle) + release * 2.0));
            double cosRoll = Math.cos(roll);
            double sinRoll = Math.sin(roll);
            pos = new Vec(offset.x * cosRoll + offset.z * sinRoll, offset.y,
                -offset.x * sinRoll + offset.z * cosRoll);
            Vec aimed = new Vec(0.0, 0.0, -2.5).subtract(pos).normalized();
            target = pos.add(slerp(aimed, gunBack, lerp(0.22, 0.12, smoothstep((time - 238.0F) / 52.0F))));
            fov = lerp(40.0, 46.0, settle) + release * 4.0;
        } else {
            // Capping time at 299 stops e at smoothstep(9/11), so p0 and t0 freeze once the swing
            // begins at 299.
            double e = smoothstep((Math.min(time, 299.0F) - 290.0F) / 11.0F);
            Vec p0 = new Vec(lerp(2.9, 2.5, e), lerp(1.9, 1.6, e), lerp(-18.2, -17.1, e));
            Vec t0 = new Vec(lerp(0.3, 0.05, e), lerp(0.2, 0.1, e), lerp(-2.0, -5.0, e));
            // Clamping at 304 keeps b at 0 until then; it reaches 1 at 314.
            double b = smoothstep((Math.max(time, 304.0F) - 304.0F) / 10.0F);
            // camera kick after the shot: quick rise, slow settle
            double kick = time >= 314.0F
                ? Math.exp(-(time - 314.0F) * 0.6) * (1.0 - Math.exp(-(time - 314.0F) * 6.0)) * 1.6 : 0.0;
            Vec base = new Vec(0.0, 0.0, -18.0);
            Vec get = base.add(new Vec(-0.88, -0.22, 0.42).normalized().scale(lerp(9.0, 6.6, b) + kick))
                .add(new Vec(0.0, 0.0, lerp(-0.8, 0.0, b)));
            Vec t2 = base.add(new Vec(0.0, 0.0, lerp(0.6, 0.2, b)));
            // swing around the z axis from p0 to get
            double s = smoothstep((time - 299.0F) / 5.0);
            double a0 = Math.atan2(p0.y, p0.x);
            double a1 = Math.atan2(get.y, get.x);
            // Adding 2π when a1 < a0 makes the swing always go through increasing angle, the
            // counter-clockwise way.
            if (a1 < a0) a1 += 6.283185307179586;
            // Radius and angle are interpolated separately so the path arcs around the z axis
            // rather than cutting straight across.
            double r = lerp(Math.hypot(p0.x, p0.y), Math.hypot(get.x, get.y), s);
            double ang = lerp(a0, a1, s);
            pos = new Vec(Math.cos(ang) * r, Math.sin(ang) * r, lerp(p0.z, get.z, s));
            target = t0.lerp(t2, s);
            fov = lerp(lerp(46.0, 40.0, e), lerp(34.0, 27.0, b), s) + kick * 5.0;
        }
        fovOut[0] = fov;
        Vec forward = target.subtract(pos).normalized();
        Vec right = forward.cross(worldUp).normalized();
        // Builds an orthonormal basis from worldUp; a forward vector parallel to the y axis would
        // make it degenerate.
        return new Vec[]{pos, forward, right.cross(forward), right};
    }

    /**
     * Linear from 0 at t = 291 to 1 at t = 310.
     */
    public static float ramp291to310(float time) {
        return clamp01((time - 290.0F - 1.0F) / 19.0F);
    }

    /**
     * Rises from 310 to 312.5, then drops to 0 from 314 on.
     */
    public static float ramp310to312(float time) {
        return time >= 314.0F ? 0.0F : (float) smoothstep((time - 310.0F) / 2.5F);
    }

    // Uniforms for the railgun film camera and its title overlay.
    public static void emitFilmCamera(float t, float aspect, BiConsumer out) {
        // A one-element array carries the field of view out of cameraOrbit alongside the returned
        // vectors.
        double[] fov = new double[1];
        Vec[] cam = cameraOrbit(t, fov);
        out.accept("CamPos", cam[0].toFloats());
        out.accept("CamFwd", cam[1].toFloats());
        out.accept("CamUp", cam[2].toFloats());
        out.accept("CamRight", cam[3].toFloats());
        out.accept("GunX", gunY.toFloats());
        out.accept("GunY", gunX.toFloats());
        out.accept("GunZ", gunZ.toFloats());
        out.accept("CentreRel", origin.subtract(gunPos).toFloats());
        out.accept("SunRelG", sunGalactic.subtract(gunPos).toFloats());
        out.accept("GalaxyN", galaxyNorth.toFloats());
        out.accept("ToCentre", toCentre.toFloats());
        // -1 before the shot; after 314 it counts up by 1 every 20 seconds.
        float chamber = t >= 314.0F ? (t - 314.0F) / 20.0F : -1.0F;
        float spool = (float) smoothstep((t - 238.0F) / 10.0F);
        float burn = (float) smoothstep((t - 250.0F) / 20.0F);
        // S0: (tan(fov/2), time / 20, aspect, ramp310to312)
        out.accept("S0", new float[]{(float) Math.tan(Math.toRadians(fov[0]) * 0.5), t / 20.0F, aspect, ramp310to312(t)});
        // S1: (filmPrep, chamber, spool, muzzleBurn)
        out.accept("S1", new float[]{ramp291to310(t), chamber, spool, burn});

        FilmTitle title = FilmTitle.RAILGUN;
        Vec camPos = cam[0];
        Vec camFwd = cam[1];
        Vec camUp = cam[2];
        Vec camRight = cam[3];
        double tanHalfFov = Math.tan(Math.toRadians(fov[0]) * 0.5);
        // Lays out title geometry only for 245 ≤ t ≤ 286; outside that range the defaults are
        // written.
        if (!(t < 245.0F) && !(t > 286.0F)) {
            Arrays.fill(title.lineData, 0.0F);
            // title plane placed in front of the camera, tilted 14 deg
            Vec anchor = new Vec(0.0, 0.0, -3.0);
            // The plane keeps at least 18 units from the camera; glyph size scales with depth and
            // tanHalfFov, so the title keeps a steady screen size as the field of view changes.
            double depth = Math.max(18.0, anchor.subtract(camPos).dot(camFwd) + 26.0);
            double glyphSize = depth * 2.0 * tanHalfFov * 0.17 / 6.0;
            Vec start = camPos.add(camFwd.add(camRight.scale(tanHalfFov * -0.2))
                .add(camUp.scale(tanHalfFov * -0.28)).scale(depth));
            double tilt = Math.toRadians(14.0);
            Vec facing = camFwd.scale(-Math.cos(tilt)).add(camRight.scale(Math.sin(tilt))).normalized();
            Vec across = camUp.cross(facing).normalized();
            Vec glyphUp = facing.cross(across);
            for (int i = 0; i < title.poses.size(); i++) {
                float startTime = 246.0F + 1.2F * i;
                float appear = smoothstepFloat((t - startTime) / 3.0F);
                float visible = t >= startTime ? 1.0F : 0.0F;
                double eased = 1.0 - Math.pow(1.0 - appear, 3.0);
                // Starts 70 glyph widths off along across and eases to 0; once exit begins it
                // moves away again with growing speed.
                double slide = -(1.0 - eased) * 70.0;
                float age = t - (startTime + 3.0F);
                float glow = age >= 0.0F ? (float) Math.exp(-age / 1.6F) : 0.0F;
                float blur = appear < 1.0F ? (float) (14.0 + 46.0 * (1.0 - eased))
                    : 14.0F * (float) Math.exp(-age / 1.4F);
                float wobble = (t - (255.0F + 0.9F * i)) / 5.0F
                    * (((TitleFont.Pose) title.poses.get(i)).jitter + 1.0F) - 0.5F;
                // Exits are staggered 0.8 s per line starting at 276; at exit 1, four seconds in,
                // slide gains 90 and blur reaches 82.
                float exit = Math.max(0.0F, t - (276.0F + 0.8F * i)) / 4.0F;
                if (exit > 0.0F) {
                    slide += exit * exit * 90.0;
                    blur = 12.0F + exit * 70.0F;
                }
                // poseOffset, plus slide, sets the distance along the tilted plane in glyph units.
                Vec glyphPos = start.add(across.scale((title.poseOffset(i) + slide) * glyphSize));
                title.setLine(i, glyphPos, glyphSize, across, glyphUp, visible, glow, blur, wobble, age);
            }
            float fadeIn = smoothstepFloat((t - 246.0F) / 4.0F);
            float fadeOut = smoothstepFloat((t - 276.0F) / 10.0F);
            title.writeUniforms(out, fadeIn, fadeOut, new float[]{t / 20.0F, 0.0F, 0.0F, 0.0F});
        } else {
            FilmTitle.writeDefaults(out);
        }
    }

    // Uniforms for the muzzle view of the railgun shot.
    public static void emitMuzzleCamera(float t, BiConsumer out) {
        // Uses the same orbit as emitFilmCamera, so the two views share the camera path.
        double[] fov = new double[1];
        Vec[] cam = cameraOrbit(t, fov);
        out.accept("CamPos", cam[0].toFloats());
        out.accept("CamFwd", cam[1].toFloats());
        out.accept("CamUp", cam[2].toFloats());
        out.accept("CamRight", cam[3].toFloats());
        out.accept("KeyDir", toGunFrame(origin.subtract(gunPos).normalized()).toFloats());
        out.accept("Muzzle", new float[]{0.0F, 0.0F, -18.0F});
        float chamber = t >= 314.0F ? (t - 314.0F) / 20.0F : -1.0F;
        // The flash decays fast after the shot: at t = 316, chamber is 0.1 and flash is exp(-0.9)
        // ≈ 0.41.
        float flash = chamber < 0.0F ? 0.0F : (float) Math.exp(-chamber * 9.0);
        // At full ramp310to312, dim cuts both the spool glow and the prep ramp to 15%.
        float dim = 1.0F - 0.85F * ramp310to312(t);
        out.accept("R0", new float[]{(float) Math.tan(Math.toRadians(fov[0]) * 0.5),
            (float) smoothstep((t - 238.0F) / 10.0F) * 0.9F * dim, flash, ramp291to310(t) * dim});
    }

    // Forward basis transpose — world vectors into gun coordinates.
    public static Vec toGunFrame(Vec v) {
        // Order is gunY, gunX, gunZ, so the x component is taken along gunY.
        return new Vec(v.dot(gunY), v.dot(gunX), v.dot(gunZ));
    }

    public static double log10(double x) {
        return Math.log10(x);
    }

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Clamps to [0, 1] first, so inputs below 0 give 0 and above 1 give 1; 0.5 gives 0.5.
     */
    public static double smoothstep(double x) {
        double c = Math.max(0.0, Math.min(1.0, x));
        return c * c * (3.0 - c * 2.0);
    }

    public static float smoothstepFloat(float x) {
        return (float) smoothstep(x);
    }

    public static double clamp01d(double x) {
        return Math.max(0.0, Math.min(1.0, x));
    }

    public static float clamp01(float x) {
        return Math.max(0.0F, Math.min(1.0F, x));
    }

    // rises from a to b, falls from c to d
    public static float window(float x, float a, float b, float c, float d) {
        // The 0.001 floor stops division by zero when two edges coincide.
        return clamp01((x - a) / Math.max(b - a, 0.001F)) * (1.0F - clamp01((x - c) / Math.max(d - c, 0.001F)));
    }

    public static Vec slerp(Vec a, Vec b, double frac) {
        // Expects unit vectors; clamping the dot keeps acos defined under rounding.
        double dot = Math.max(-1.0, Math.min(1.0, a.dot(b)));
        double angle = Math.acos(dot) * frac;
        Vec perp = b.subtract(a.scale(dot));
        // When a and b are parallel or opposite no rotation plane exists, so a is returned as is.
        if (perp.length() < 1e-09) return a;
        return a.scale(Math.cos(angle)).add(perp.normalized().scale(Math.sin(angle)));
    }

    // ===================================================================
    // Monotone cubic hermite interpolation of log over keys.
    // ===================================================================
    public static double hermite(double t, double[] keys, double[] log) {
        int n = keys.length;
        // Outside the key range the end values are held, with no extrapolation.
        if (t <= keys[0]) return log[0];
        if (t >= keys[n - 1]) return log[n - 1];
        int i = 0;
        while (t > keys[i + 1]) i++;
        double[] tangents = new double[n];
        double[] slopes = new double[n - 1];
        // Keys must be strictly increasing and log the same length, or a slope divides by zero or
        // an index goes out of bounds.
        for (int k = 0; k < n - 1; k++) slopes[k] = (log[k + 1] - log[k]) / (keys[k + 1] - keys[k]);
        tangents[0] = slopes[0];
        tangents[n - 1] = slopes[n - 2];
        for (int k = 1; k < n - 1; k++) {
            // At a local peak or valley the tangent is zero, so the curve does not overshoot
            // between keys.
            if (slopes[k - 1] * slopes[k] <= 0) tangents[k] = 0;
            else {
                double w1 = 2 * (keys[k + 1] - keys[k]) + (keys[k] - keys[k - 1]);
                double w2 = (keys[k + 1] - keys[k]) + 2 * (keys[k] - keys[k - 1]);
                // Otherwise the tangent is a weighted harmonic mean of the two neighbouring
                // slopes; it keeps the sign of both and never goes past the larger of them.
                tangents[k] = (w1 + w2) / (w1 / slopes[k - 1] + w2 / slopes[k]);
            }
        }
        // Example: in zoomKeysA, t = 65 falls in [58, 72], so h = 14, u = 0.5, and the basis
        // weights are 0.5 on each endpoint value plus 1.75·tangent terms.
        double h = keys[i + 1] - keys[i];
        double u = (t - keys[i]) / h;
        double u2 = u * u, u3 = u2 * u;
        // Standard cubic Hermite basis; at u = 0 it gives log[i] and at u = 1 it gives log[i + 1].
        return (2 * u3 - 3 * u2 + 1) * log[i]
            + (u3 - 2 * u2 + u) * h * tangents[i]
            + (-2 * u3 + 3 * u2) * log[i + 1]
            + (u3 - u2) * h * tangents[i + 1];
    }

    // Labels shown on screen at time t.
    public static List labelsAt(float t) {
        // Each label's rel is in the frame of its body: Earth frame for site, Earth and Moon,
        // solar for planets, galactic for Sol and the gun.
        Pose pose = poseAt(t);
        ArrayList labels = new ArrayList<>();
        // From t = 314 on the list stays empty.
        if (t < 314.0F) {
            if (t < 132.0F) {
                labels.add(new Part("TARGET", "LASER LOCK", up.subtract(pose.eye), 0.0));
            }
            if (t >= 100.0F && t < 130.0F) {
                labels.add(new Part("EARTH", "6,371 KM", origin.subtract(pose.eye), 1.0));
                labels.add(new Part("MOON", "384,400 KM", moonPos.subtract(pose.eye), 0.2727));
            }
            if (t >= 138.0F && t < 184.0F) {
                labels.add(new Part("SATURN", "9.5 AU", planetPositions[5].subtract(pose.sun),
                    ((Double) planetData[5][2]).doubleValue() / 1.495978707E08));
            }
            if (t >= 150.0F && t < 184.0F) {
                labels.add(new Part("SOL", "G2V", origin.subtract(pose.sun), 0.004650467260962158));
                labels.add(new Part("EARTH", "1 AU", planetPositions[2].subtract(pose.sun), 0.0));
                labels.add(new Part("JUPITER", "5.2 AU", planetPositions[4].subtract(pose.sun), 0.0));
                labels.add(new Part("NEPTUNE", "30 AU", planetPositions[7].subtract(pose.sun), 0.0));
            }
            if (t >= 190.0F && t < 214.0F) {
                labels.add(new Part("SOL", "26,400 LY TO CORE", sunGalactic.subtract(pose.galactic), 0.0));
                labels.add(new Part("MILKY WAY", "100,000 LY", origin.subtract(pose.galactic), 50.0));
            }
            if (t >= 198.0F) {
                labels.add(new Part("SS-01", "RAILGUN \u00b7 58,000 LY", gunPos.subtract(pose.galactic), 0.0));
            }
        }
        return labels;
    }

    public static double distanceKm(float t) {
        Pose pose = poseAt(t);
        if (pose.kind == 2) {
            // Galactic units are thousands of light years, so this factor turns them into km
            // measured from Sol.
            return pose.galactic.subtract(sunGalactic).length() * 9.4607E15;
        }
        // Otherwise the range is measured from the site (up) in Earth radii, at 6371 km each.
        return pose.eye.subtract(up).length() * 6371.0;
    }

    /**
     * Immutable 3-vector; each operation returns a new instance.
     */
    public static final class Vec {
        public final double x;
        public final double y;
        public final double z;

        public Vec(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public final double x() {
            return x;
        }

        public final double y() {
            return y;
        }

        public final double z() {
            return z;
        }

        public final Vec add(Vec other) {
            return new Vec(x + other.x, y + other.y, z + other.z);
        }

        public final Vec subtract(Vec other) {
            return new Vec(x - other.x, y - other.y, z - other.z);
        }

        public final Vec scale(double factor) {
            return new Vec(x * factor, y * factor, z * factor);
        }

        public final double dot(Vec other) {
            return x * other.x + y * other.y + z * other.z;
        }

        public final Vec cross(Vec other) {
            return new Vec(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
        }

        public final double length() {
            return Math.sqrt(dot(this));
        }

        public final Vec normalized() {
            double len = length();
            // A near-zero vector comes back unchanged instead of dividing by its tiny length.
            return len < 1e-300 ? this : scale(1.0 / len);
        }

        public final Vec lerp(Vec other, double t) {
            return add(other.subtract(this).scale(t));
        }

        public final float[] toFloats() {
            return new float[]{(float) x, (float) y, (float) z};
        }
    }

    /**
     * One screen label: rel is the vector from the camera to the body, and size is in the same
     * units, such as Saturn's km radius turned into AU.
     */
    public static final class Part {
        public final String label;
        public final String caption;
        public final Vec rel;
        public final double size;

        public Part(String label, String caption, Vec rel, double size) {
            this.label = label;
            this.caption = caption;
            this.rel = rel;
            this.size = size;
        }

        public final String label() {
            return label;
        }

        public final String caption() {
            return caption;
        }

        public final Vec rel() {
            return rel;
        }

        public final double size() {
            return size;
        }
    }

    /**
     * The same camera point in three frames (eye for Earth, sun for solar, galactic), plus its
     * basis, field of view and the kind of frame it was built from.
     */
    public static final class Pose {
        public final Vec eye;
        public final Vec sun;
        public final Vec galactic;
        public final Vec camFwd;
        public final Vec camUp;
        public final Vec camRight;
        public final double fov;
        public final int kind;

        public Pose(Vec eye, Vec sun, Vec galactic, Vec camFwd, Vec camUp, Vec camRight, double fov, int kind) {
            this.eye = eye;
            this.sun = sun;
            this.galactic = galactic;
            this.camFwd = camFwd;
            this.camUp = camUp;
            this.camRight = camRight;
            this.fov = fov;
            this.kind = kind;
        }

        public final Vec eye() {
            return eye;
        }

        public final Vec sun() {
            return sun;
        }

        public final Vec galactic() {
            return galactic;
        }

        public final Vec camFwd() {
            return camFwd;
        }

        public final Vec camUp() {
            return camUp;
        }

        public final Vec camRight() {
            return camRight;
        }

        public final double fov() {
            return fov;
        }

        public final int kind() {
            return kind;
        }
    }
}
