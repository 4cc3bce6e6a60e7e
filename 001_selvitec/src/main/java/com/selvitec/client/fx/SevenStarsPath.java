package com.selvitec.client.fx;

import com.selvitec.client.fx.StarPath.V;
import com.selvitec.star.Dipper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Seven Stars' film as a function of film time: the climb off Earth, two jumps out to the seven stars of the
 * Dipper, the stars locking into the array and firing one by one, and the ride home in front of them. Positions
 * are in light years around Sol; the stars lie where the spell's figure lifts them into the sky.
 */
public final class SevenStarsPath {
    private SevenStarsPath() {
    }

    // ── the film clock ──
    static final float DISSOLVE = 50f, SPACE = 62f, JUMP_1 = 96f, JUMP_2 = 130f;
    static final float ARRAY = 150f, ARRAY_STEP = 6f, FIRE = 208f, FIRE_STEP = 4f, RIDE = 236f, BACK = 272f;

    /** One Earth radius in light years. */
    static final double EARTH_R_LY = 6.734e-10;
    /** The site on Earth's surface. */
    static final V SITE = StarPath.L.mul(EARTH_R_LY);

    /** A camera sample: position, orthonormal basis and vertical field of view in degrees. */
    record Cam(V pos, V fwd, V up, V right, double fov) {
        static Cam looking(V pos, V look, V upHint, double fov) {
            final V fwd = look.sub(pos).norm();
            final V right = fwd.cross(upHint).norm();
            return new Cam(pos, fwd, right.cross(fwd), right, fov);
        }
    }

    /** A label on a body, with its position relative to the camera. */
    record Tag(String name, String detail, V rel) {
    }

    /** How much of the screen the space film covers: rises over the dissolve, gone from the return on. */
    public static float cover(float ct) {
        return ct < DISSOLVE || ct >= BACK ? 0f : StarPath.clampF((ct - DISSOLVE) / (SPACE - DISSOLVE), 0f, 1f);
    }

    /** Star i in light years from Sol, in the direction the figure turned by {@code turn} lifts it. */
    static V star(int i, double turn) {
        final double[] d = Dipper.skyDir(i, turn);
        // World axes to the site's frame: +X east, +Y up, +Z south (NU points north).
        return StarPath.ASIDE.mul(d[0]).add(StarPath.L.mul(d[1])).add(StarPath.NU.mul(-d[2])).norm().mul(Dipper.LY[i]);
    }

    static V centre(double turn) {
        V sum = StarPath.V0;
        for (int i = 0; i < Dipper.COUNT; i++) sum = sum.add(star(i, turn));
        return sum.mul(1.0 / Dipper.COUNT);
    }

    /** 0..1: star i has locked into the array. */
    static float locked(float ct, int i) {
        return StarPath.smoothF((ct - (ARRAY + i * ARRAY_STEP)) / 3f);
    }

    /** 0..1: how far star i's shot has come home; 0 before it fires. */
    static double flown(float ct, int i) {
        final float fired = FIRE + i * FIRE_STEP;
        return ct < fired ? 0.0 : StarPath.clamp((ct - fired) / (BACK - fired));
    }

    /** Where star i's shot is: from the star, down to the site on a curve that ends steeply. */
    static V shotPos(float ct, int i, double turn) {
        final double k = flown(ct, i);
        // Distance falls by decades, so the shot spends the ride's end close to Earth.
        final double far = star(i, turn).len();
        final double d = Math.pow(10, StarPath.lerp(StarPath.log(far), StarPath.log(EARTH_R_LY * 2), k));
        return SITE.add(star(i, turn).norm().mul(d));
    }

    static Cam camera(float ct, double turn) {
        final V dipper = centre(turn).norm();
        if (ct < JUMP_1) {
            // The climb: out along the site normal, the look sliding from the site to the Dipper.
            final double d = Math.pow(10, StarPath.pchip(ct, new double[] {DISSOLVE, 72, JUMP_1},
                    new double[] {StarPath.log(2e-12), StarPath.log(2e-10), StarPath.log(4e-6)}));
            final V pos = SITE.add(StarPath.L.mul(d)).add(StarPath.ASIDE.mul(d * 0.3));
            final V look = SITE.lerp(pos.add(dipper), StarPath.smooth((ct - 66) / 24.0));
            return Cam.looking(pos, look, StarPath.NU, StarPath.lerp(62, 54, StarPath.smooth((ct - SPACE) / 30.0)));
        }
        final V c = centre(turn);
        if (ct < FIRE) {
            // Two jumps, then a slow drift beside the array while it locks.
            final double d = Math.pow(10, StarPath.pchip(ct, new double[] {JUMP_1, JUMP_1 + 6, JUMP_2, JUMP_2 + 6, FIRE},
                    new double[] {StarPath.log(4e-6), StarPath.log(3), StarPath.log(20), StarPath.log(c.len() - 30),
                            StarPath.log(c.len() - 24)}));
            final V side = dipper.cross(StarPath.GALAXY_N).norm();
            final V pos = dipper.mul(d).add(side.mul(d * 0.08 * StarPath.smooth((ct - JUMP_2) / 60.0)));
            return Cam.looking(pos, c, StarPath.GALAXY_N, StarPath.lerp(58, 46, StarPath.smooth((ct - JUMP_2) / 20.0)));
        }
        // Behind the array as it fires, then riding home just behind the first shot, looking at Earth.
        final V lead = shotPos(ct, 0, turn);
        final V behind = ct < RIDE ? c.mul(1.15) : lead.add(lead.norm().mul(lead.len() * 0.2));
        final V look = ct < RIDE ? StarPath.V0.lerp(c, 0.2) : SITE;
        return Cam.looking(behind, look, StarPath.GALAXY_N, StarPath.lerp(46, 70, StarPath.smooth((ct - RIDE) / 36.0)));
    }

    /** The bodies tagged at this time, relative to the camera. */
    static List<Tag> tags(float ct, double turn) {
        final Cam cam = camera(ct, turn);
        final List<Tag> out = new ArrayList<>();
        if (ct < JUMP_1) {
            out.add(new Tag("TARGET", "SEVEN STARS", SITE.sub(cam.pos())));
        } else if (ct < RIDE) {
            for (int i = 0; i < Dipper.COUNT; i++) {
                out.add(new Tag(Dipper.GREEK[i] + " " + Dipper.NAMES[i], (int) Dipper.LY[i] + " LY",
                        star(i, turn).sub(cam.pos())));
            }
        } else {
            out.add(new Tag("SOL-3", "TARGET", SITE.sub(cam.pos())));
        }
        return out;
    }

    /** Uniforms of the {@code stars_space} pass. */
    public static void spaceUniforms(float ct, float cover, float seed, double turn, BiConsumer<String, float[]> u) {
        final Cam cam = camera(ct, turn);
        u.accept("CamFwd", cam.fwd().f());
        u.accept("CamUp", cam.up().f());
        u.accept("CamRight", cam.right().f());
        // Earth is drawn in Earth radii around the camera, the stars in light years.
        u.accept("EarthRel", StarPath.V0.sub(cam.pos()).mul(1.0 / EARTH_R_LY).f());
        u.accept("EarthX", StarPath.EARTH_AXES[0].f());
        u.accept("EarthY", StarPath.EARTH_AXES[1].f());
        u.accept("EarthZ", StarPath.EARTH_AXES[2].f());
        u.accept("SunDir", StarPath.SUN_DIR.f());
        u.accept("GalaxyN", StarPath.GALAXY_N.f());
        u.accept("ToCentre", StarPath.TO_CENTRE.f());
        final float[] stars = new float[Dipper.COUNT * 4], shots = new float[Dipper.COUNT * 4];
        for (int i = 0; i < Dipper.COUNT; i++) {
            final V s = star(i, turn).sub(cam.pos()), p = shotPos(ct, i, turn).sub(cam.pos());
            stars[i * 4] = (float) s.x();
            stars[i * 4 + 1] = (float) s.y();
            stars[i * 4 + 2] = (float) s.z();
            // Brighter stars have a lower magnitude.
            stars[i * 4 + 3] = (float) Math.pow(10, -0.4 * Dipper.MAG[i]) * (1f + 3f * locked(ct, i));
            shots[i * 4] = (float) p.x();
            shots[i * 4 + 1] = (float) p.y();
            shots[i * 4 + 2] = (float) p.z();
            shots[i * 4 + 3] = (float) flown(ct, i);
        }
        u.accept("Stars", stars);
        u.accept("Shots", shots);
        final float jump = Math.max(StarPath.window(ct, JUMP_1 - 1, JUMP_1, JUMP_1 + 1, JUMP_1 + 5),
                StarPath.window(ct, JUMP_2 - 1, JUMP_2, JUMP_2 + 1, JUMP_2 + 5));
        u.accept("S0", new float[] {(float) Math.tan(Math.toRadians(cam.fov()) * 0.5), ct / 20f, seed, cover});
        u.accept("S1", new float[] {jump, StarPath.window(ct, RIDE, RIDE + 2, BACK - 2, BACK), (float) turn, 0f});
    }
}
