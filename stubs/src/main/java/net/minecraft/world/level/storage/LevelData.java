// Stand-in for Minecraft's LevelData: a world's spawn and time as saved.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    RespawnData getRespawnData();

    /** Where players appear: a position and the way they face. */
    record RespawnData(BlockPos pos, float yaw, float pitch) {
    }
}
