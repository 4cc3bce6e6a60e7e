package com.selvitec.cinematic.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/** The layout editors' toggle icon: a small grid with a pencil stroke, drawn in a 30 × 28 box. */
final class EditorIcon {
    private EditorIcon() {}

    static void draw(GuiGraphicsExtractor g, float alpha) {
        int line = color(alpha * 0.85f, 196, 240, 245);
        int accent = color(alpha, 103, 211, 231);
        // A 3 × 3 grid of 12 × 12 from (6, 6).
        for (int i = 0; i <= 3; i++) {
            g.fill(6 + i * 4, 6, 7 + i * 4, 19, line);
            g.fill(6, 6 + i * 4, 19, 7 + i * 4, line);
        }
        // The pencil: a diagonal of small squares toward the lower right.
        for (int i = 0; i < 6; i++) g.fill(14 + i * 2, 20 - i * 2, 16 + i * 2, 22 - i * 2, accent);
    }

    private static int color(float a, int r, int g, int b) {
        return Mth.clamp(Math.round(a * 255), 0, 255) << 24 | r << 16 | g << 8 | b;
    }
}
