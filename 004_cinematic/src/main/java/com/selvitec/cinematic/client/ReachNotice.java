package com.selvitec.cinematic.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A short sentence on screen saying why a scene can't be set from here,
 * faded in, held and faded out near the bottom of the screen.
 */
public final class ReachNotice {
    /**
     * Durations are in Scene.clock units; the whole notice lasts 0.12 + 1.9 + 0.4 = 2.42.
     */
    private static final double FADE_IN = 0.12, HOLD = 1.9, FADE_OUT = 0.4;
    /** Below this alpha, out of 255, nothing is drawn. */
    private static final int TEXT_ALPHA_CUTOFF = 8;
    /** How far up from the bottom of the screen the card sits. */
    private static final int FROM_BOTTOM = 70;

    private static @Nullable Component line;
    /**
     * Far in the past, so nothing shows before the first show call.
     */
    private static double shownAt = -100;

    private ReachNotice() {}

    public static void show(Reach.Reason reason, @Nullable Component blocker) {
        var key = "selvitec.cinematic.notice." + reason.name().toLowerCase(Locale.ROOT);
        // The blocker's name is only filled in for COVERED; every other reason uses the bare key.
        line = reason == Reach.Reason.COVERED && blocker != null
                ? Component.translatable(key, blocker)
                : Component.translatable(key);
        shownAt = Scene.clock();
    }

    /** The sentence on screen right now, if any is. */
    @Nullable
    public static String text() {
        return alpha() > 0 && line != null ? line.getString() : null;
    }

    private static float alpha() {
        double age = Scene.clock() - shownAt;
        // A negative age, from the clock moving back, also shows nothing.
        if (age < 0 || age > FADE_IN + HOLD + FADE_OUT) return 0;
        // Halfway through the fade-in (age 0.06) k is 0.5, and halfway through the fade-out (age
        // 2.22) k is 0.5 too.
        double k = age < FADE_IN ? age / FADE_IN
                 : age > FADE_IN + HOLD ? 1 - (age - FADE_IN - HOLD) / FADE_OUT
                 : 1;
        // Eased, so it rises out of and settles into nothing rather than
        // appearing and vanishing.
        return (float) Anim.smoother(k);
    }

    /** Drawn centered near the bottom of the screen, and small. */
    public static void render(GuiGraphicsExtractor g) {
        float a = alpha();
        // A rounded alpha under 8 means a below about 0.03.
        if (line == null || Math.round(a * 255) < TEXT_ALPHA_CUTOFF) return;
        Font font = Minecraft.getInstance().font;
        int textW = font.width(line);
        // 17 is the 12-pixel indent before the text plus 5 after it.
        int w = textW + 17, h = 13;
        int x = (g.guiWidth() - w) / 2;
        // The card sits up to 3 pixels lower while faint, rising as it fades in.
        int y = g.guiHeight() - FROM_BOTTOM + Math.round((1 - a) * 3);

        g.fill(x, y, x + w, y + h, argb(0.5f * a, 12, 12, 16));
        g.fill(x, y + h - 1, x + w, y + h, argb(0.45f * a, 255, 150, 110));
        g.fill(x + 5, y + 5, x + 8, y + 8, argb(0.9f * a, 255, 170, 120));
        g.text(font, line, x + 12, y + 3, argb(a, 242, 234, 216), false);
    }

    private static int argb(float a, int r, int g, int b) {
        // Alpha is clamped to 0..255; the color parts are not masked, so they must already be in
        // 0..255.
        return Math.max(0, Math.min(255, Math.round(a * 255))) << 24 | r << 16 | g << 8 | b;
    }
}
