// Stand-in for Minecraft's ChunkSectionLayer: the passes a chunk section's blocks are drawn in.
package net.minecraft.client.renderer.chunk;

import net.minecraft.client.renderer.texture.Transparency;

public enum ChunkSectionLayer {
    SOLID(false),
    CUTOUT(false),
    TRANSLUCENT(true),
    TRIPWIRE(true);

    private final boolean translucent;

    ChunkSectionLayer(boolean translucent) {
        this.translucent = translucent;
    }

    public boolean translucent() {
        return translucent;
    }

    /** The layer a sprite of this transparency needs. */
    public static ChunkSectionLayer byTransparency(Transparency transparency) {
        if (transparency.hasTranslucent()) return TRANSLUCENT;
        return transparency.hasTransparent() ? CUTOUT : SOLID;
    }
}
