package com.selvitec.client.door;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A seven-segment numeral, drawn as plain rectangles.
 */
final class SevenSegment {

    /** Segments as a 7-bit mask, bit {@code 6} = top, counting clockwise from it, bit {@code 0} = middle. */
    private static final int[] SEGMENTS = {0b1111110, 0b0110000, 0b1101101, 0b1111001, 0b0110011,
            0b1011011, 0b1011111, 0b1110000, 0b1111111, 0b1111011};

    private SevenSegment() {}

    /** The width a numeral of {@code digits} digits takes at the given scale. */
    static int width(int digits, int scale) {
        // Each cell is 8 scale units wide: 6 for the digit and 2 of gap, so three digits at scale
        // 2 take 48 pixels.
        return digits * 8 * scale;
    }

    /** Draws the digits of {@code text} that are digits, ignoring everything else. */
    static void draw(GuiGraphicsExtractor g, String text, int x, int y, int scale, int colour) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') continue;
            // The position follows the character index, so a skipped non-digit still leaves an
            // empty cell.
            digit(g, SEGMENTS[c - '0'], x + i * 8 * scale, y, scale, colour);
        }
    }

    private static void digit(GuiGraphicsExtractor g, int on, int x, int y, int s, int colour) {
        // The digit is 6s wide and 11s tall with strokes s thick. The middle bar spans y+5s to
        // y+6s, so each vertical stroke is 4s long.
        int w = 6 * s, h = 11 * s, t = s;
        int mid = y + 5 * s;
        if ((on & 0b1000000) != 0) g.fill(x + t, y, x + w - t, y + t, colour);                    // top
        if ((on & 0b0100000) != 0) g.fill(x + w - t, y + t, x + w, mid, colour);                   // top-right
        if ((on & 0b0010000) != 0) g.fill(x + w - t, mid + t, x + w, y + h - t, colour);           // bottom-right
        if ((on & 0b0001000) != 0) g.fill(x + t, y + h - t, x + w - t, y + h, colour);            // bottom
        if ((on & 0b0000100) != 0) g.fill(x, mid + t, x + t, y + h - t, colour);                   // bottom-left
        if ((on & 0b0000010) != 0) g.fill(x, y + t, x + t, mid, colour);                           // top-left
        if ((on & 0b0000001) != 0) g.fill(x + t, mid, x + w - t, mid + t, colour);                 // middle
    }
}
