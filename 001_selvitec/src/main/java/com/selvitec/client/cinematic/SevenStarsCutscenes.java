package com.selvitec.client.cinematic;

import com.selvitec.star.Dipper;
import com.selvitec.star.SevenStarsSpell;
import com.selvitec.star.StarSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Seven Stars' cutscene: the call, the climb into the space film, each star's landing, the links and the finale. */
public final class SevenStarsCutscenes {
    private SevenStarsCutscenes() {
    }

    /** The space film covers the screen from here until the return; the camera only waits above. */
    private static final int SPACE = 50, BACK = 272;

    private static double lerp(final float k, final double a, final double b) {
        return a + (b - a) * k;
    }

    /** Horizontal unit vector from {@code from} toward the subject, or the reverse of its forward when on top of it. */
    private static Vec3 home(final Subject x, final float p, final Vec3 from) {
        final Vec3 d = x.feet(p).subtract(from);
        final Vec3 flat = new Vec3(d.x, 0D, d.z);
        return flat.lengthSqr() < 1D ? x.forward().scale(-1D) : flat.normalize();
    }

    private static Vec3 side(final Vec3 dir) {
        return new Vec3(-dir.z, 0D, dir.x);
    }

    public static Cutscene sevenStars(final Subject s, final SevenStarsFilm fx) {
        final StarSkill skill = StarSkill.SEVEN_STARS;
        final List<Shot> shots = new ArrayList<>();

        // THE CALL (0-28): a close stance, then a chase whose look drops onto the target.
        shots.add(Shot.cut(0, 8, (x, p, k) -> {
            final Vec3 feet = x.feet(p);
            return new CameraPose(x.frame(feet, lerp(k, 1.35D, 1.2D), lerp(k, 1.7D, 1.6D), lerp(k, 2.1D, 1.85D)),
                    x.frame(feet, 0.36D, 1.38D, 0.62D), 40F, 0F);
        }));
        shots.add(Shot.cut(8, 28, (x, p, k) -> new CameraPose(x.frame(x.feet(p), 1.1D, 2.2D, -3.3D),
                x.target().add(0D, lerp(k, 24D, 3D), 0D), (float) lerp(k, 60D, 34D), 0F)));
        // THE CLIMB (28-50): a fast pull up over the target; the space film takes over from there.
        shots.add(Shot.sweep(28, SPACE, 3, (x, p, k) -> {
            final Vec3 t = x.target();
            final double up = 6D + 480D * k * k;
            return new CameraPose(t.add(home(x, p, t).scale(4D + up * 0.04D)).add(0D, up, 0D), t,
                    (float) lerp(k, 72D, 64D), 0F);
        }));
        shots.add(Shot.cut(SPACE, BACK, (x, p, k) -> {
            final Vec3 above = x.target().add(0D, 480D, 0D);
            return new CameraPose(above, above.add(home(x, p, x.target()).scale(10D)).add(0D, 40D, 0D), 70F, 0F);
        }));
        // THE LANDINGS: one shot on each star, held out beyond its crater's rim.
        for (int i = 0; i < Dipper.COUNT; i++) {
            final int star = i;
            final int land = SevenStarsSpell.landTick(i);
            final int from = i == 0 ? BACK : land - SevenStarsSpell.LAND_STEP / 2;
            final double rim = Dipper.craterRadius(i);
            shots.add(Shot.cut(from, land + SevenStarsSpell.LAND_STEP / 2, (x, p, k) -> {
                final Vec3 n = fx.node(star);
                final Vec3 h = home(x, p, n);
                final Vec3 pos = n.add(h.scale(rim * lerp(k, 2.4D, 2.1D))).add(side(h).scale(rim * 0.5D))
                        .add(0D, rim * lerp(k, 0.5D, 0.6D), 0D);
                return new CameraPose(Terrain.above(pos, 2.5D), n.add(0D, lerp(k, 60D, 10D), 0D), 70F, 0F);
            }));
        }
        // THE LINKS: high over the whole figure while the trenches run between the craters.
        final int links = SevenStarsSpell.landTick(Dipper.COUNT - 1) + SevenStarsSpell.LAND_STEP / 2;
        shots.add(Shot.sweep(links, SevenStarsSpell.FINALE, 6, (x, p, k) -> {
            final Vec3 t = x.target();
            final Vec3 h = home(x, p, t);
            return new CameraPose(t.add(h.scale(lerp(k, 900D, 820D))).add(0D, lerp(k, 520D, 600D), 0D), t,
                    (float) lerp(k, 70D, 64D), 0F);
        }));
        // THE FINALE: back beside the subject, looking up over the figure as it burns.
        shots.add(Shot.sweep(SevenStarsSpell.FINALE, SevenStarsSpell.FINALE + 40, 8, (x, p, k) -> {
            final Vec3 feet = x.feet(p);
            final Vec3 h = home(x, p, x.target());
            final Vec3 pos = feet.add(h.scale(lerp(k, 3.2D, 5D))).add(side(h).scale(lerp(k, 1.4D, 2.2D)))
                    .add(0D, lerp(k, 1.9D, 2.8D), 0D);
            return new CameraPose(Terrain.above(pos, 2.5D), x.target().add(0D, 120D, 0D), (float) lerp(k, 64D, 72D), 0F);
        }));
        return new Cutscene(s, skill.tier, skill.title, skill.color, 0, shots)
                .hardCut()
                .fullFrame()
                .priority(2);
    }
}
