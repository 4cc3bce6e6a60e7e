package com.selvitec.client.door;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The bench and code-pad screens' frames, drawn from fills: a raised grey panel and sunken slot wells. */
final class BenchPanels {
    private BenchPanels() {
    }

    private static final int FILL = 0xFFC6C6C6, LIGHT = 0xFFFFFFFF, SHADE = 0xFF555555, EDGE = 0xFF000000;
    private static final int WELL = 0xFF8B8B8B, WELL_LIGHT = 0xFFFFFFFF, WELL_SHADE = 0xFF373737;

    /** A raised panel: black outline, white top-left bevel, dark bottom-right bevel, grey inside. */
    static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, EDGE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, SHADE);
        g.fill(x + 1, y + 1, x + w - 2, y + h - 2, LIGHT);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, FILL);
    }

    /** A sunken 18x18 slot well around the 16x16 item at (x, y). */
    static void slot(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, WELL_SHADE);
        g.fill(x, y, x + 17, y + 17, WELL_LIGHT);
        g.fill(x, y, x + 16, y + 16, WELL);
    }
}
