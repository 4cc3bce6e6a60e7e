package com.selvitec.client.fx;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The canvas the spell HUDs draw on: the GUI's scaled screen. {@link #begin} and {@link #end} bracket one layer of
 * drawing so a layer's transforms never leak into the next.
 */
public final class Overlay {
    private Overlay() {
    }

    public static void begin(GuiGraphicsExtractor graphics) {
        graphics.pose().pushMatrix();
    }

    public static void end(GuiGraphicsExtractor graphics) {
        graphics.pose().popMatrix();
    }

    public static int width(GuiGraphicsExtractor graphics) {
        return graphics.guiWidth();
    }

    public static int height(GuiGraphicsExtractor graphics) {
        return graphics.guiHeight();
    }
}
