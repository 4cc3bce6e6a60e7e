// Stand-in for Minecraft's WorldGenLevel: the level a structure piece is placed into during generation.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
