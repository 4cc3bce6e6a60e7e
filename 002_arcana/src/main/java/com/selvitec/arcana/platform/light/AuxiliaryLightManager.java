package com.selvitec.arcana.platform.light;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/**
 * Auxiliary light sources that sit beside the real block light data.
 *
 * No-ops for now.
 */
public final class AuxiliaryLightManager {

    private static final AuxiliaryLightManager NONE = new AuxiliaryLightManager();

    private AuxiliaryLightManager() {
    }

    /**
     * Every level and position gets the same shared instance, so nothing can be kept per position.
     */
    public static AuxiliaryLightManager at(BlockGetter level, BlockPos pos) {
        return NONE;
    }

    public void setLightAt(BlockPos pos, int light) {
    }

    /**
     * Always 0, whatever setLightAt was given.
     */
    public int getLightAt(BlockPos pos) {
        return 0;
    }

    public void removeLightAt(BlockPos pos) {
    }
}
