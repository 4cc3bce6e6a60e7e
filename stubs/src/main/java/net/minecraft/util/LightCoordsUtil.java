// Stand-in for Minecraft's light coordinate packing: block light in the low half, sky light in the high half.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = 15728880;

    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int coords) {
        return coords >>> 4 & 0xF;
    }

    public static int sky(int coords) {
        return coords >>> 20 & 0xF;
    }

    public static int withBlock(int coords, int block) {
        return pack(block, sky(coords));
    }

    /** The stand-in has no light engine: everywhere is in full daylight. */
    public static int getLightCoords(BlockGetter level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
