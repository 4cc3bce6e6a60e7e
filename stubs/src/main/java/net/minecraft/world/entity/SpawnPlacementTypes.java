// Stand-in for Minecraft's SpawnPlacementTypes: the placement kinds the mods use.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    /** Air to stand in, over a block that holds. */
    SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).blocksMotion();
}
