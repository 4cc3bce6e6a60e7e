// Stand-in for Minecraft's ScreenRectangle: a rectangle of the screen in gui pixels.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() {
        return left + width;
    }

    public int bottom() {
        return top + height;
    }

    /** The overlap with another rectangle, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left);
        int t = Math.max(top, other.top);
        int r = Math.min(right(), other.right());
        int b = Math.min(bottom(), other.bottom());
        return l < r && t < b ? new ScreenRectangle(l, t, r - l, b - t) : null;
    }
}
