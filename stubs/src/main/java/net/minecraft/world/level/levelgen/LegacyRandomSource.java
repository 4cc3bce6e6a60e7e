// Stand-in for Minecraft's LegacyRandomSource: the seeded java.util.Random-style generator of world generation.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

import java.util.Random;

public class LegacyRandomSource implements RandomSource {
    /**
     * Every call passes straight to java.util.Random, with no check for use from two threads,
     * where the game's source may throw.
     */
    private final Random random;

    public LegacyRandomSource(long seed) {
        this.random = new Random(seed);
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
