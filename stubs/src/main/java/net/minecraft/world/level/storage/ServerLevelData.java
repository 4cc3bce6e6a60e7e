// Stand-in for Minecraft's ServerLevelData: a level's saved data on the server side.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
}
