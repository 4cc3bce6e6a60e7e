// Stand-in for Minecraft's Blender: how new terrain meets old chunks; the stand-in does no blending.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() {
        return EMPTY;
    }
}
