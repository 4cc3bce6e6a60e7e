// Stand-in for Minecraft's WorldOptions: a world's seed and generation switches.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
