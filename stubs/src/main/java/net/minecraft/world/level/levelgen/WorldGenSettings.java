// Stand-in for Minecraft's WorldGenSettings: how a world generates; the stand-in's world has a fixed seed of 0.
package net.minecraft.world.level.levelgen;

public record WorldGenSettings(WorldOptions options) {
}
