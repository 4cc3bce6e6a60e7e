// Stand-in for Minecraft's BiomeManager: biome lookups in a level; only the seed scrambling is used here.
package net.minecraft.world.level.biome;

public class BiomeManager {
    /** The world seed hashed the way biome lookups use it. */
    public static long obfuscateSeed(long seed) {
        long h = seed;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return h;
    }
}
