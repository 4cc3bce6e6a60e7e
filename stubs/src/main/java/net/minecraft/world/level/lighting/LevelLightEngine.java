// Stand-in for Minecraft's LevelLightEngine: a level's block and sky light; the stand-in computes no light (everything is lit).
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    /** Raw light at the position: full sky light, less what the sky has darkened. */
    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(0, 15 - skyDarken);
    }
}
