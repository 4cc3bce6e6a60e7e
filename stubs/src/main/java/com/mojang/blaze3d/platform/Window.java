// Stand-in for Blaze3D's Window: the game window's size; the stand-in has none, so it reports a fixed 854 by 480 at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
