/*
 * Draws the caster's Seven Stars HUD each frame from film time alone. It fades the whole layer by
 * weight and a film window, then labels the latest phase reached. It counts the stars locked and
 * fired from SevenStarsPath, then projects each body tag through that path's camera into pixels.
 */
package com.selvitec.client.fx;

import com.selvitec.star.Dipper;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Seven Stars' film HUD for the caster: the skill's mark and clock, the phase, the count of stars locked and
 * fired, and tags on the stars, projected through {@link SevenStarsPath}'s camera.
 */
final class SevenStarsHud {
    private SevenStarsHud() {
    }

    /**
     * Plain RGB with no alpha byte; alpha() supplies the top byte, which is ORed in.
     */
    private static final int INK = 0xF2F5FA, VIOLET = 0xB8A8FF;

    /**
     * Must stay ascending and parallel to PHASE_NAME, since the loop keeps the last start passed;
     * at ct 140, JUMP_2 (130) is passed but ARRAY (150) is not, giving "SECOND JUMP".
     */
    private static final float[] PHASE_START = {
            9f, SevenStarsPath.DISSOLVE, SevenStarsPath.JUMP_1, SevenStarsPath.JUMP_2, SevenStarsPath.ARRAY,
            SevenStarsPath.FIRE, SevenStarsPath.RIDE};
    private static final String[] PHASE_NAME = {
            "TARGET MARKED", "ASCENT", "FIRST JUMP", "SECOND JUMP", "THE ARRAY", "FIRE", "THE RIDE HOME"};

    static void render(GuiGraphicsExtractor g, Frame frame, SevenStarsFx fx, float ct, float weight) {
        // Weight 0.5 gives 0.5, weight 0.8125 reaches 1, and below 0.1875 the HUD is hidden; the
        // window then fades in over 9..15 and out in the last 4 ticks before BACK.
        final float a = Mth.clamp(weight * 1.6f - 0.3f, 0f, 1f) * StarPath.window(ct, 9f, 15f, SevenStarsPath.BACK - 4f,
                SevenStarsPath.BACK);
        if (a <= 0.01f) return;
        final Font font = frame.minecraft().font;
        final int w = Overlay.width(g), h = Overlay.height(g);
        StarHud.text(g, font, "SS-04 \u00b7 SEVEN STARS", 26, 28, alpha(a * 0.85f) | VIOLET, 1.2f);
        StarHud.text(g, font, String.format(Locale.ROOT, "T+%05.2f", ct / 20f), 26, 44, alpha(a * 0.8f) | INK, 1f);
        int phase = -1;
        for (int i = 0; i < PHASE_START.length; i++) if (ct >= PHASE_START[i]) phase = i;
        if (phase >= 0) {
            final String name = PHASE_NAME[phase];
            final float in = StarPath.smoothF((ct - PHASE_START[phase]) / 8f);
            StarHud.text(g, font, name, w - 26 - Math.round(font.width(name) * 1.2f), 28, alpha(a * in) | INK, 1.2f);
        }
        int locked = 0, fired = 0;
        for (int i = 0; i < Dipper.COUNT; i++) {
            // A star counts as locked only once its easing reaches 1, but counts as fired from the
            // first tick after its fire time.
            if (SevenStarsPath.locked(ct, i) >= 1f) locked++;
            if (SevenStarsPath.flown(ct, i) > 0) fired++;
        }
        if (ct >= SevenStarsPath.ARRAY) {
            StarHud.text(g, font, String.format(Locale.ROOT, "LOCKED %d/7   FIRED %d/7", locked, fired), 26, h - 28,
                    alpha(a * 0.8f) | VIOLET, 1f);
        }
        final float tags = a * SevenStarsPath.cover(ct);
        if (tags <= 0.01f) return;
        final SevenStarsPath.Cam cam = SevenStarsPath.camera(ct, fx.turn());
        for (final SevenStarsPath.Tag tag : SevenStarsPath.tags(ct, fx.turn())) {
            final double d = tag.rel().dot(cam.fwd());
            // Skips bodies behind or level with the camera, which would also divide by zero below.
            if (d <= 1e-18) continue;
            final double t = Math.tan(Math.toRadians(cam.fov()) * 0.5);
            // The vertical field of view maps to ny from -1 to 1; nx shares that scale, so the 1.9
            // limit admits wide screens.
            final double nx = tag.rel().dot(cam.right()) / (d * t), ny = tag.rel().dot(cam.up()) / (d * t);
            if (Math.abs(nx) > 1.9 || Math.abs(ny) > 1.05) continue;
            // Both axes scale by height to keep pixels square, and y is flipped because screen y
            // grows downward.
            final int x = (int) (w * 0.5 + nx * h * 0.5), y = (int) (h * 0.5 - ny * h * 0.5);
            StarHud.box(g, x, y, 5, alpha(tags * 0.9f) | INK);
            StarHud.text(g, font, tag.name(), x + 12, y - 8, alpha(tags) | INK, 0.9f);
            StarHud.text(g, font, tag.detail(), x + 12, y + 2, alpha(tags * 0.8f) | INK, 0.8f);
        }
    }

    private static int alpha(float a) {
        // Clamped before shifting: 0.5 gives 127, so 0x7F000000.
        return Mth.clamp((int) (a * 255), 0, 255) << 24;
    }
}
