// Stand-in for Minecraft's MouseHandler: where the cursor is in window pixels; the stand-in moves it only when told to.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** What the window's cursor callback calls when the cursor moves. */
    public void onMove(long window, double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }
}
