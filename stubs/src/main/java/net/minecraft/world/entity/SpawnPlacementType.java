// Stand-in for Minecraft's SpawnPlacementType: where a natural spawn may stand (on the ground, in water...).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

@FunctionalInterface
public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> type);
}
