// Stand-in for Minecraft's WorldData: a save's overall data, with the overworld's level data.
package net.minecraft.world.level.storage;

public interface WorldData {
    ServerLevelData overworldData();

    boolean isDebugWorld();
}
