package com.selvitec.client.cinematic;

import com.selvitec.client.fx.GungnirPath;
import com.selvitec.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Gungnir's cutscene: the throw, the climb, the lunge, the impact and its aftermath. */
public final class GungnirCutscenes {
    private GungnirCutscenes() {
    }

    private static double lerp(final float k, final double a, final double b) {
        return a + (b - a) * k;
    }

    /**
     * Horizontal unit vector from the target toward the subject. Within 1 block horizontally it
     * falls back to the reverse of the subject's forward, so a near-zero vector is never
     * normalised.
     */
    private static Vec3 home(final Subject x, final float p) {
        final Vec3 d = x.feet(p).subtract(x.target());
        final Vec3 flat = new Vec3(d.x, 0D, d.z);
        return flat.lengthSqr() < 1D ? x.forward().scale(-1D) : flat.normalize();
    }

    private static Vec3 side(final Vec3 dir) {
        // Turns a horizontal direction a quarter turn: (x, z) becomes (-z, x).
        return new Vec3(-dir.z, 0D, dir.x);
    }

    private static double front(final double t, final double radius) {
        // The front grows from 0 at impact and reaches the full radius 36 ticks later. At boom
        // (341), it is about 0.68 of the radius.
        return t <= GungnirPath.IMPACT ? 0D : radius * Math.pow((t - GungnirPath.IMPACT) / 36D, 0.6D);
    }

    public static Cutscene gungnir(final Subject s, final GungnirFilm fx) {
        final StarSkill skill = StarSkill.GUNGNIR;
        final List<Shot> shots = new ArrayList<>();

        // Beat ticks: end of the climb, start of the fall, the impact, and the blast after it.
        final int space = 62;
        // Shot ends are fixed ticks: the film runs to boom + 134 = 475, and the cutscene ends at
        // 489.
        final int back = 300;
        final int impact = 322;
        final int boom = impact + 19;
        // Scale and radius are read once here, so later changes in fx do not reach the shots. The
        // 0.3 floor keeps K-scaled distances from collapsing.
        final double K = Math.max(fx.scale(), 0.3D);
        // How far the blast front has spread by the boom; the shots after impact hold this far out.
        final double RING_WAIT = front(boom, fx.radius());

        // THE THROW (0-44): a close stance, a chase onto the target, then a push in below it.
        shots.add(Shot.cut(0, 8, (x, p, k) -> { // the stance
            final Vec3 feet = x.feet(p);
            final Vec3 hand = x.frame(feet, 0.36D, 1.38D, 0.62D);
            return new CameraPose(
                    x.frame(feet, lerp(k, 1.35D, 1.2D), lerp(k, 1.7D, 1.6D), lerp(k, 2.1D, 1.85D)),
                    hand, 40F, 0F);
        }));
        shots.add(Shot.cut(8, 28, (x, p, k) -> { // the chase: the look drops onto the target
            final Vec3 feet = x.feet(p);
            final Vec3 at = x.target().add(0D, lerp(k, 24D, 3D), 0D);
            return new CameraPose(x.frame(feet, 1.1D, 2.2D, -3.3D), at,
                    (float) lerp(k, 60D, 34D), 0F);
        }));
        shots.add(Shot.cut(28, 44, (x, p, k) -> { // close on the target, looking up
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            final Vec3 pos = t.add(h.scale(lerp(k, 8D, 6.5D))).add(side(h).scale(3D))
                    .add(0D, lerp(k, 1D, 1.3D), 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), t.add(0D, lerp(k * k, 2D, 160D), 0D),
                    (float) lerp(k, 62D, 72D), (float) lerp(k, 0D, -3D));
        }));

        // HE RISES (44-300): a fast pull-back high above the target, then a still view from up there.
        shots.add(Shot.sweep(44, space + 4, 3, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            // Height rises from 6 to 486, near the 480 of the next shot. At k = 1 the outward
            // distance is 4 + 486 × 0.04 ≈ 23.4.
            final double up = 6D + 480D * k * k;
            return new CameraPose(t.add(h.scale(4D + up * 0.04D)).add(0D, up, 0D), t,
                    (float) lerp(k, 72D, 64D), 0F);
        }));
        shots.add(Shot.cut(space + 4, back, (x, p, k) -> { // impossibly high
            final Vec3 above = x.target().add(0D, 480D, 0D);
            return new CameraPose(above, above.add(home(x, p).scale(10D)).add(0D, 40D, 0D), 70F, 0F);
        }));

        // THE LUNGE (300-322): from far out on the ground, the look follows the fall down to the target.
        shots.add(Shot.cut(back, impact, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            final float e = k * k;
            // Falls from 9020 at k = 0 to 20 at k = 1. Capped at 520, so at k = 1 the look sits 20
            // × 0.8 = 16 above the target.
            final double fall = 20D + 9000D * Math.pow(Math.max(1D - k, 0D), 0.75D);
            final Vec3 pos = t.add(h.scale(lerp(k, 160D, 150D) * K)).add(side(h).scale(20D * K))
                    .add(0D, 2.5D, 0D);
            return new CameraPose(Terrain.above(pos, 2.5D),
                    t.add(0D, Math.min(fall, 520D) * lerp(e, 0.95D, 0.8D), 0D),
                    (float) lerp(k, 64D, 58D), (float) lerp(k, 2D, -1D));
        }));

        // THE BREAK (322-341): three short hard cuts around the impact, held out at the blast front.
        shots.add(Shot.cut(impact, impact + 7, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            // Held out at the front's reach by the boom. Only the sideways and height offsets
            // scale with K.
            final Vec3 pos = t.add(h.scale(RING_WAIT)).add(side(h).scale(-50D * K))
                    .add(0D, lerp(k, 390D, 370D) * K, 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), t.add(h.scale(50D * K)).add(0D, 10D, 0D),
                    (float) lerp(k, 74D, 78D), (float) lerp(k, -4D, -6D));
        }));
        shots.add(Shot.cut(impact + 7, impact + 13, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            final Vec3 pos = t.add(h.scale(RING_WAIT + 18D * K)).add(side(h).scale(46D * K))
                    .add(0D, 3D, 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), t.add(0D, lerp(k, 240D, 300D), 0D),
                    (float) lerp(k, 76D, 80D), (float) lerp(k, 5D, 3D));
        }));
        shots.add(Shot.cut(impact + 13, boom, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            final Vec3 pos = t.add(h.scale(RING_WAIT)).add(side(h).scale(12D * K)).add(0D, 5D, 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), t.add(0D, lerp(k, 30D, 20D), 0D),
                    (float) lerp(k, 66D, 72D), 0F);
        }));

        // THE FRONT (341-381): a slow rise beside the blast front, looking up over the target.
        shots.add(Shot.sweep(boom, boom + 40, 2, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            final Vec3 pos = t.add(h.scale(RING_WAIT - 4D * k * K)).add(side(h).scale(lerp(k, 12D, 20D) * K))
                    .add(0D, lerp(k * k, 5D, 48D) * K, 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), t.add(0D, lerp(k, 20D, 70D), 0D),
                    (float) lerp(k, 72D, 66D), (float) lerp(k, -2D, 0D));
        }));
        // THE STILLNESS (381-441): a wide drift in toward the target, the look climbing high.
        shots.add(Shot.sweep(boom + 40, boom + 100, 8, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p);
            final Vec3 pos = t.add(h.scale(lerp(k, 200D, 105D) * K))
                    .add(side(h).scale(lerp(k, -40D, -22D) * K))
                    .add(0D, lerp(k, 14D, 34D), 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), t.add(0D, lerp(k * k, 40D, 300D), 0D),
                    (float) lerp(k, 62D, 76D), 0F);
        }));
        // THE TITLE (441-475): back beside the subject, looking up over the target.
        shots.add(Shot.sweep(boom + 100, boom + 134, 10, (x, p, k) -> {
            final Vec3 feet = x.feet(p);
            final Vec3 h = home(x, p);
            final Vec3 pos = feet.add(h.scale(lerp(k, 3.2D, 5D))).add(side(h).scale(lerp(k, 1.4D, 2.2D)))
                    .add(0D, lerp(k, 1.9D, 2.8D), 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), x.target().add(0D, 90D, 0D),
                    (float) lerp(k, 64D, 72D), 0F);
        }));
        // No delay, no fade-in, no bars or title. Priority 2 outranks the default of 1.
        return new Cutscene(s, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut()
                .fullFrame()
                .priority(2);
    }
}
