// Stand-in for Minecraft's Biome: a data-driven climate; the stand-in keeps only that one exists.
package net.minecraft.world.level.biome;

public class Biome {
    /** A biome read from data; the stand-in keeps only that it exists, so its fields are not read. */
    public static final com.mojang.serialization.Codec<Biome> DIRECT_CODEC = com.mojang.serialization.MapCodec.unit(Biome::new).codec();
}
