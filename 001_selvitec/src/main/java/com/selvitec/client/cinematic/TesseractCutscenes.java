package com.selvitec.client.cinematic;

import com.selvitec.client.fx.TesseractFx;
import com.selvitec.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The camera shots of the Tesseract skill cutscene, all hard cuts or sweeps, guarded by a
 * {@link TesseractCamera} that keeps them clear of terrain and obstacles.
 */
public final class TesseractCutscenes {
    private TesseractCutscenes() {}

    static final int SPACE = 40;
    static final int RETURN = 358;

    private static double lerp(float k, double a, double b) {
        return a + (b - a) * k;
    }

    /** Horizontal unit vector from the centre toward the subject's feet; when the subject stands on
     *  the centre, the reverse of its forward direction. */
    private static Vec3 home(Subject x, float p, Vec3 centre) {
        Vec3 d = x.feet(p).subtract(centre);
        Vec3 flat = new Vec3(d.x, 0, d.z);
        // Within 1 block horizontally the offset is too short to give a direction, so the reversed
        // forward direction is used instead.
        return flat.lengthSqr() < 1.0 ? x.forward().scale(-1) : flat.normalize();
    }

    private static Vec3 side(Vec3 dir) {
        // This is a quarter turn about the vertical: (1, 0, 0) becomes (0, 0, 1).
        return new Vec3(-dir.z, 0, dir.x);
    }

    private static float rush(float k) {
        // The curve is fast at both ends and slow in the middle, passing 0.5 at k = 0.5. Already
        // at k = 0.1 it gives about 0.29.
        return k < 0.5f ? (float) Math.cbrt(k / 4f) : 1f - (float) Math.cbrt(2f * (1f - k)) / 2f;
    }

    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, double k) {
        double m = 1 - k;
        // This is a quadratic Bezier: a at k = 0, c at k = 1, bent toward b.
        return a.scale(m * m).add(b.scale(2 * m * k)).add(c.scale(k * k));
    }

    private static float smooth(float k) {
        k = Math.max(0f, Math.min(1f, k));
        return k * k * (3f - 2f * k);
    }

    // Start tick of each ring's wave, 20 ticks apart.
    static final int LATTICE = 556, FOLD = 92;
    private static int wave(int ring) {
        // wave(0) through wave(3) are ticks 474, 494, 514 and 534.
        return 474 + ring * 20;
    }

    public static Cutscene tesseract(Subject s, TesseractFx fx) {
        StarSkill skill = StarSkill.TESSERACT;
        TesseractCamera camera = new TesseractCamera(fx);
        List<Shot> shots = new ArrayList<>();
        // Offsets scale with the effect, but never below half size.
        double K = Math.max(fx.scale(), 0.5);

        // Close on the subject's hand.
        shots.add(Shot.cut(0, 8, (x, p, k) -> {
            Vec3 feet = x.feet(p);
            Vec3 hand = x.frame(feet, 0.36, 1.38, 0.62);
            Vec3 pos = x.frame(feet, lerp(k, 1.35, 1.2), lerp(k, 1.7, 1.6), lerp(k, 2.1, 1.85));
            return new CameraPose(pos, hand, 40f, 0f);
        }));

        // Rising behind the subject, looking toward the effect's centre.
        shots.add(Shot.cut(8, 34, (x, p, k) -> {
            Vec3 feet = x.feet(p);
            Vec3 pos = x.frame(feet, 2.0, lerp(k, 14f, 26f), -lerp(k, 10f, 18f));
            return new CameraPose(pos, fx.ground().add(0, lerp(k, 0f, 30f), 0), (float) lerp(k, 78f, 84f), 0f);
        }));

        // Fast climb over the centre.
        shots.add(Shot.sweep(34, 52, 3, (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            // The height is 40 + 420 k², so at k = 1 the camera is 460 above the centre with no
            // horizontal offset, which is where the next hold starts.
            Vec3 above = c.add(h.scale(60.0 * (1.0 - k))).add(0, 40.0 + 420.0 * k * k, 0);
            Vec3 pos = camera.ground(x, p, above);
            return new CameraPose(pos, c.add(h.scale(-20.0)), (float) lerp(k, 76f, 84f), 0f);
        }));

        // Hold high above the centre.
        shots.add(Shot.cut(52, RETURN, (x, p, k) -> {
            Vec3 above = camera.ground(x, p, fx.ground().add(0, 460, 0));
            return new CameraPose(above, above.add(0, 40, 10), 70f, 0f);
        }));

        // Return: the view tilts up and back down while the camera pulls away.
        shots.add(Shot.sweep(RETURN, 438, 2, (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            float now = CutsceneDirector.time(x, p);
            // Without a director time, RETURN + 80 k spans the shot's 80 ticks.
            float t = Float.isNaN(now) ? RETURN + k * 80f : now;
            // Pitch of the view in degrees.
            double tilt = t < 398f
                    ? lerp(smooth((t - RETURN) / 30f), 4, 56)
                    : lerp(smooth((t - 398f) / 34f), 56, 20);
            // Tilt rises from 4 to 56 over ticks 358 to 388, holds until 398, then falls to 20 by
            // 432. out runs from 0 to 1 over ticks 398 to 428, widening the distance from 175 K to
            // 245 K.
            double out = lerp(smooth((t - 398f) / 30f), 0, 1);
            Vec3 pos = camera.ground(x, p, c.add(h.scale((175 + 70 * out) * K)).add(side(h).scale((20 + 30 * out) * K)).add(0, 6 + 30 * out, 0));
            Vec3 back = h.scale(-1);
            double a = Math.toRadians(tilt);
            // The look point is 100 blocks from the camera, back toward the centre, and raised by
            // the tilt.
            Vec3 look = pos.add(back.scale(Math.cos(a) * 100)).add(0, Math.sin(a) * 100, 0);
            return new CameraPose(pos, look, (float) lerp(k, 84f, 88f), 0f);
        }));

        shots.add(Shot.cut(438, 462, (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            Vec3 pos = camera.ground(x, p, c.add(h.scale(lerp(k, 200, 180) * K)).add(side(h).scale(-50 * K)).add(0, lerp(k, 120, 105), 0));
            return new CameraPose(pos, c.add(0, 10, 0), 80f, 0f);
        }));

        shots.add(Shot.cut(462, wave(0), (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            // A point just past the effect's outer edge.
            Vec3 edge = c.add(h.scale(128.0 * fx.scale() + 16.0));
            Vec3 pos = camera.ground(x, p, edge.add(side(h).scale(lerp(k, 150, 140))).add(0, 6, 0));
            return new CameraPose(pos, edge.add(side(h).scale(-60 * K)).add(0, lerp(k, 10, 30), 0), 78f, (float) lerp(k, 3, -2));
        }));

        shots.add(Shot.cut(wave(0), wave(1), (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            Vec3 pos = camera.ground(x, p, c.add(h.scale(lerp(k, 150, 140) * K)).add(side(h).scale(24 * K)).add(0, 14, 0));
            return new CameraPose(pos, c.add(0, lerp(k, 90, 140), 0), 82f, (float) lerp(k, -2, 2));
        }));

        // Orbit around the centre.
        shots.add(Shot.sweep(wave(1), wave(2), 2, (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            Vec3 pos = c.add(h.scale(210 * K)).add(0, lerp(k, 70, 110), 0);
            return new CameraPose(camera.ground(x, p, Subject.orbit(pos, c, lerp(k, -24, 12))), c.add(0, 90, 0), 80f, 0f);
        }));

        // Low on the floor, looking steeply up.
        shots.add(Shot.cut(wave(2), wave(3), (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            Vec3 at = c.add(h.scale(40 * K)).add(side(h).scale(-18 * K));
            // The camera sits 2.5 above the floor, the same clearance ground keeps above terrain.
            Vec3 floor = new Vec3(at.x, fx.floorUnder(at.x, at.z) + 2.5, at.z);
            Vec3 pos = camera.ground(x, p, floor);
            return new CameraPose(pos, pos.add(h.scale(-lerp(k, 30, 20))).add(0, 200, 0), 90f, (float) lerp(k, 0, 14));
        }));

        shots.add(Shot.cut(wave(3), LATTICE, (x, p, k) -> {
            Vec3 c = fx.ground();
            Vec3 h = home(x, p, c);
            Vec3 pos = camera.ground(x, p, c.add(h.scale(lerp(k, 230, 215) * K)).add(side(h).scale(60 * K)).add(0, lerp(k, 150, 175), 0));
            return new CameraPose(pos, c.add(0, 80, 0), 86f, 0f);
        }));

        // From near the sky point out along a Bezier curve to a wide view.
        shots.add(Shot.cut(LATTICE, 648, (x, p, k) -> {
            Vec3 sky = fx.sky();
            Vec3 c = fx.ground();
            // Here the direction is measured from the sky point, not from the ground centre.
            Vec3 h = home(x, p, sky);
            Vec3 side = side(h);
            // f covers the shot's 92 ticks (556 to 648), reshaped by rush.
            float f = rush(k) * 92f;
            // a eases the close framing over the first 30 ticks, b drives the move along the curve.
            float a = smooth(f / 30f);
            // b stays 0 for the first 30 of f and reaches 1 at 92.
            float b = Cutscene.easeInOut(Math.max(0, Math.min(1, (f - 30f) / 62f)));
            Vec3 near = sky.add(h.scale(lerp(a, 70, 84) * K)).add(side.scale(26 * K)).add(0, lerp(a, -14, -6), 0);
            Vec3 far = c.add(h.scale(200 * K)).add(side.scale(70 * K)).add(0, 0.3 * (sky.y - c.y), 0);
            // mid is 35% of the way across but 80% of the way in height, so the curve changes
            // height early and travels outward late.
            Vec3 mid = new Vec3(lerp(0.35f, near.x, far.x), lerp(0.8f, near.y, far.y), lerp(0.35f, near.z, far.z));
            Vec3 pos = camera.ground(x, p, bezier(near, mid, far, b));
            Vec3 look = sky.add(0, -0.18 * (sky.y - c.y) * b, 0);
            return new CameraPose(pos, look, (float) lerp(b, lerp(a, 64, 74), 84), (float) lerp(b, lerp(a, -6, 3), 0));
        }));

        // Close on the subject, looking toward the sky point.
        shots.add(Shot.sweep(648, 678, 10, (x, p, k) -> {
            Vec3 feet = x.feet(p);
            // The direction is reversed so h points from the subject toward the centre; the camera
            // then sits on the side of the subject away from the centre.
            Vec3 h = home(x, p, fx.ground()).scale(-1);
            Vec3 side = side(h);
            Vec3 pos = feet.add(h.scale(-lerp(k, 3.2, 5))).add(side.scale(lerp(k, 1.4, 2.2))).add(0, lerp(k, 1.9, 2.8), 0);
            // While the subject is down inside a cell, keep the camera within that cell.
            int cell = fx.cellAt(feet.x, feet.z);
            // Feet more than 2 blocks below the centre's height count as being down inside the
            // cell.
            if (cell >= 0 && x.feet(p).y < fx.ground().y - 2) {
                Vec3 centre = fx.cellCentre(cell);
                // The limit is one block inside the cell's half width; a cell of 8 gives 3.
                double r = fx.cellSize() * 0.5 - 1;
                pos = new Vec3(Math.max(centre.x - r, Math.min(centre.x + r, pos.x)), pos.y,
                        Math.max(centre.z - r, Math.min(centre.z + r, pos.z)));
            }
            return new CameraPose(camera.ground(x, p, pos), fx.sky(), (float) lerp(k, 64f, 72f), 0f);
        }));

        return new Cutscene(s, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut().fullFrame().priority(2).guarded(camera);
    }
}
