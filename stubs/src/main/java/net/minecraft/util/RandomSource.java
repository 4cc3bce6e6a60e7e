// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new Simple(new Random());
    }

    static RandomSource create(long seed) {
        return new Simple(new Random(seed));
    }

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();

    void setSeed(long seed);

    /**
     * When min >= max this returns min, while Minecraft's RandomSource throws
     * IllegalArgumentException.
     */
    default int nextInt(int min, int max) {
        return min >= max ? min : min + nextInt(max - min);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return min + nextInt(max - min + 1);
    }

    default double triangle(double mode, double deviation) {
        return mode + deviation * (nextDouble() - nextDouble());
    }

    default float triangle(float mode, float deviation) {
        return mode + deviation * (nextFloat() - nextFloat());
    }

    /** A new source seeded from this one. */
    default RandomSource fork() {
        return create(nextLong());
    }

    /** A factory of sources seeded from this one and a position. */
    default net.minecraft.world.level.levelgen.PositionalRandomFactory forkPositional() {
        return new net.minecraft.world.level.levelgen.XoroshiroRandomSource(nextLong()).forkPositional();
    }

    /** java.util.Random behind the interface. */
    record Simple(Random random) implements RandomSource {
        public int nextInt() { return random.nextInt(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
        public boolean nextBoolean() { return random.nextBoolean(); }
        public double nextGaussian() { return random.nextGaussian(); }
        public void setSeed(long seed) { random.setSeed(seed); }
    }
}
