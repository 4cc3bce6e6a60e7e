package com.selvitec.client.fx;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Gungnir's film HUD for the caster: the skill's mark and clock, the phase, range and needle readouts, and tags on
 * the bodies the space shots pass, projected through {@link GungnirPath}'s camera.
 */
final class GungnirHud {
    private GungnirHud() {
    }

    private static final int INK = 0xF2F5FA, EMBER = 0xFF5A1F;

    /** Phase starts on the film clock, paired with PHASE_NAME. */
    private static final float[] PHASE_START = {
            GungnirPath.MARK, GungnirPath.ASCENT, GungnirPath.SPACE, GungnirPath.SOLAR, GungnirPath.JUPITER,
            GungnirPath.LOAD, GungnirPath.SPIN, GungnirPath.RELEASE, GungnirPath.ENTRY, GungnirPath.IMPACT};
    private static final String[] PHASE_NAME = {
            "TARGET MARKED", "ASCENT", "LEAVING EARTH", "SOLAR TRANSIT", "JUPITER",
            "LOADING", "SPIN-UP", "RELEASE", "ENTRY", "IMPACT"};

    static void render(GuiGraphicsExtractor g, Frame frame, GungnirFx fx, float ct, float weight) {
        // Hidden until the film has mostly blended in, fully shown from 0.8.
        final float a = Mth.clamp(weight * 1.6f - 0.3f, 0f, 1f) * StarPath.window(ct, GungnirPath.MARK, GungnirPath.MARK + 6f,
                GungnirPath.IMPACT, GungnirPath.IMPACT + 10f);
        if (a <= 0.01f) return;
        final Font font = frame.minecraft().font;
        final int w = Overlay.width(g), h = Overlay.height(g);
        StarHud.text(g, font, "SS-03 \u00b7 GUNGNIR", 26, 28, alpha(a * 0.85f) | EMBER, 1.2f);
        StarHud.text(g, font, String.format(Locale.ROOT, "T+%05.2f", ct / 20f), 26, 44, alpha(a * 0.8f) | INK, 1f);
        final int phase = phase(ct);
        if (phase >= 0) {
            final String name = PHASE_NAME[phase];
            final float in = StarPath.smoothF((ct - PHASE_START[phase]) / 8f);
            StarHud.text(g, font, name, w - 26 - Math.round(font.width(name) * 1.2f), 28, alpha(a * in) | INK, 1.2f);
        }
        final String range = String.format(Locale.ROOT, "RANGE %,.0f KM", GungnirPath.rangeKm(ct));
        StarHud.text(g, font, range, 26, h - 40, alpha(a * 0.8f) | INK, 1f);
        if (ct >= GungnirPath.SPIN) {
            final String needle = String.format(Locale.ROOT, "LAP %d/%d   %.4f C",
                    Math.min(GungnirPath.LAPS, (int) GungnirPath.laps(ct)), GungnirPath.LAPS, GungnirPath.speedC(ct));
            StarHud.text(g, font, needle, 26, h - 28, alpha(a * 0.8f) | EMBER, 1f);
        }
        // Only the space shots carry tags; the cover says when they are up.
        final float tags = a * GungnirPath.cover(ct);
        if (tags <= 0.01f) return;
        final GungnirPath.Shot shot = GungnirPath.shot(ct);
        for (final GungnirPath.Tag tag : GungnirPath.tags(ct)) {
            final float[] p = project(shot, tag.rel(), w, h);
            if (p == null) continue;
            StarHud.box(g, (int) p[0], (int) p[1], 5, alpha(tags * 0.9f) | INK);
            StarHud.text(g, font, tag.name(), (int) p[0] + 12, (int) p[1] - 8, alpha(tags) | INK, 0.9f);
            StarHud.text(g, font, tag.detail(), (int) p[0] + 12, (int) p[1] + 2, alpha(tags * 0.8f) | INK, 0.8f);
        }
    }

    /** The last phase started by ct, or -1 before the first. */
    private static int phase(float ct) {
        int index = -1;
        for (int i = 0; i < PHASE_START.length; i++) if (ct >= PHASE_START[i]) index = i;
        return index;
    }

    private static int alpha(float a) {
        return Mth.clamp((int) (a * 255), 0, 255) << 24;
    }

    /** A camera-relative point to GUI coordinates through the shot's basis, or null off screen. */
    static float[] project(GungnirPath.Shot shot, StarPath.V rel, int w, int h) {
        final double d = rel.dot(shot.fwd());
        if (d <= 1e-18) return null;
        final double t = Math.tan(Math.toRadians(shot.fov()) * 0.5);
        // Measured in half-heights, so a 16:9 screen spans about ±1.78 across.
        final double nx = rel.dot(shot.right()) / (d * t), ny = rel.dot(shot.up()) / (d * t);
        if (Math.abs(nx) > 1.9 || Math.abs(ny) > 1.05) return null;
        return new float[] {(float) (w * 0.5 + nx * h * 0.5), (float) (h * 0.5 - ny * h * 0.5)};
    }
}
