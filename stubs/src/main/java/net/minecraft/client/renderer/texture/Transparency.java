// Stand-in for Minecraft's Transparency: whether a sprite has fully clear and/or part-clear pixels.
package net.minecraft.client.renderer.texture;

public record Transparency(boolean hasTransparent, boolean hasTranslucent) {
    public static final Transparency NONE = new Transparency(false, false);
    public static final Transparency TRANSPARENT = new Transparency(true, false);
    public static final Transparency TRANSLUCENT = new Transparency(true, true);

    public boolean isOpaque() {
        return !hasTransparent && !hasTranslucent;
    }
}
