// Stand-in for Minecraft's LightTexture: the packed light value for full brightness.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 15728880;
    public static final int FULL_BLOCK = 240;
    public static final int FULL_SKY = 15728640;

    private LightTexture() {
    }
}
