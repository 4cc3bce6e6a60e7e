// Stand-in for Minecraft's WorldgenRandom: a random source reseeded per chunk or feature for world generation.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/**
 * The game's version also counts the values drawn, but this stub keeps no count and passes each
 * call to the wrapped source.
 */
public class WorldgenRandom implements RandomSource {
    private final RandomSource random;

    public WorldgenRandom(RandomSource random) {
        this.random = random;
    }

    public long setDecorationSeed(long levelSeed, int minBlockX, int minBlockZ) {
        setSeed(levelSeed);
        long a = nextLong() | 1L;
        long b = nextLong() | 1L;
        long seed = (long) minBlockX * a + (long) minBlockZ * b ^ levelSeed;
        setSeed(seed);
        return seed;
    }

    public void setFeatureSeed(long decorationSeed, int index, int step) {
        setSeed(decorationSeed + index + 10000L * step);
    }

    public void setLargeFeatureSeed(long levelSeed, int chunkX, int chunkZ) {
        setSeed(levelSeed);
        long a = nextLong();
        long b = nextLong();
        setSeed((long) chunkX * a ^ (long) chunkZ * b ^ levelSeed);
    }

    public void setLargeFeatureWithSalt(long levelSeed, int x, int z, int salt) {
        setSeed((long) x * 341873128712L + (long) z * 132897987541L + levelSeed + salt);
    }

    public int nextInt() { return random.nextInt(); }
    public int nextInt(int bound) { return random.nextInt(bound); }
    public long nextLong() { return random.nextLong(); }
    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
    public boolean nextBoolean() { return random.nextBoolean(); }
    public double nextGaussian() { return random.nextGaussian(); }
    public void setSeed(long seed) { random.setSeed(seed); }
}
