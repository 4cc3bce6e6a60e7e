// Stand-in for Blaze3D's QuadInstance: the colour, light and overlay one baked quad is written with.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    private int color = 0xFFFFFFFF;
    private int lightCoords = 15728880;
    private int overlayCoords;

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }

    public int color() {
        return color;
    }

    public int lightCoords() {
        return lightCoords;
    }

    public int overlayCoords() {
        return overlayCoords;
    }
}
