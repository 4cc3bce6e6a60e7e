// Stand-in for Minecraft's Biome: a data-driven climate; the stand-in keeps only that one exists.
package net.minecraft.world.level.biome;

public class Biome {
}
