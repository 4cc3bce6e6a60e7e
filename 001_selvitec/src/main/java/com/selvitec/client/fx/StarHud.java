package com.selvitec.client.fx;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Text and marker helpers shared by the star skills' HUDs. */
public final class StarHud {
    private StarHud() {
    }

    /** Scaled text with its top-left corner at (x, y). */
    public static void text(GuiGraphicsExtractor g, Font font, String text, int x, int y, int argb, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, argb, true);
        g.pose().popMatrix();
    }

    /** Scaled text centred on x, its top at y. */
    public static void centered(GuiGraphicsExtractor g, Font font, String text, int x, int y, int argb, float scale) {
        text(g, font, text, x - Math.round(font.width(text) * scale / 2f), y, argb, scale);
    }

    /** Centred text between two corner brackets in the same colour. */
    public static void bracketed(GuiGraphicsExtractor g, Font font, String text, int x, int y, int argb, float scale) {
        centered(g, font, text, x, y, argb, scale);
        // The brackets stand 6 px clear of the text and a little above and below it.
        final int half = Math.round(font.width(text) * scale / 2f) + 6, top = y - 3, bottom = y + Math.round(9 * scale) + 2;
        for (final int side : new int[] {-1, 1}) {
            final int edge = x + side * half;
            g.fill(Math.min(edge, edge - side * 4), top, Math.max(edge, edge - side * 4) + 1, top + 1, argb);
            g.fill(Math.min(edge, edge - side * 4), bottom - 1, Math.max(edge, edge - side * 4) + 1, bottom, argb);
            g.fill(edge, top, edge + 1, bottom, argb);
        }
    }

    /** A one-pixel square outline centred on (x, y), {@code size} from centre to edge. */
    public static void box(GuiGraphicsExtractor g, int x, int y, int size, int argb) {
        g.outline(x - size, y - size, size * 2 + 1, size * 2 + 1, argb);
    }
}
