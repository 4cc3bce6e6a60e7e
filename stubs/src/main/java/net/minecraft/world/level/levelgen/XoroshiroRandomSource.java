// Stand-in for Minecraft's XoroshiroRandomSource: the xoroshiro128++ random source.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class XoroshiroRandomSource implements RandomSource {
    private long lo;
    private long hi;
    private double nextNextGaussian;
    private boolean haveNextNextGaussian;

    public XoroshiroRandomSource(long seed) {
        setSeed(seed);
    }

    public XoroshiroRandomSource(long lo, long hi) {
        this.lo = lo;
        this.hi = hi;
        if ((lo | hi) == 0L) {
            this.lo = -7046029254386353131L;
            this.hi = 7640891576956012809L;
        }
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    @Override
    public void setSeed(long seed) {
        long s = seed ^ 7640891576956012809L;
        this.lo = mix(s);
        this.hi = mix(s - 7046029254386353131L);
        if ((lo | hi) == 0L) {
            this.lo = -7046029254386353131L;
            this.hi = 7640891576956012809L;
        }
        this.haveNextNextGaussian = false;
    }

    @Override
    public long nextLong() {
        long l = lo;
        long h = hi;
        long result = Long.rotateLeft(l + h, 17) + l;
        h ^= l;
        lo = Long.rotateLeft(l, 49) ^ h ^ (h << 21);
        hi = Long.rotateLeft(h, 28);
        return result;
    }

    @Override
    public int nextInt() {
        return (int) nextLong();
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        long r = Integer.toUnsignedLong(nextInt()) * bound;
        long low = r & 0xFFFFFFFFL;
        if (low < bound) {
            int threshold = Integer.remainderUnsigned(~bound + 1, bound);
            while (low < threshold) {
                r = Integer.toUnsignedLong(nextInt()) * bound;
                low = r & 0xFFFFFFFFL;
            }
        }
        return (int) (r >>> 32);
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1L) != 0L;
    }

    @Override
    public float nextFloat() {
        return (nextLong() >>> 40) * 5.9604645E-8F;
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * 1.110223E-16F;
    }

    @Override
    public double nextGaussian() {
        if (haveNextNextGaussian) {
            haveNextNextGaussian = false;
            return nextNextGaussian;
        }
        double v1;
        double v2;
        double s;
        do {
            v1 = 2 * nextDouble() - 1;
            v2 = 2 * nextDouble() - 1;
            s = v1 * v1 + v2 * v2;
        } while (s >= 1 || s == 0);
        double m = Math.sqrt(-2 * Math.log(s) / s);
        nextNextGaussian = v2 * m;
        haveNextNextGaussian = true;
        return v1 * m;
    }

    public RandomSource fork() {
        return new XoroshiroRandomSource(nextLong(), nextLong());
    }

    public PositionalRandomFactory forkPositional() {
        long seedLo = nextLong();
        long seedHi = nextLong();
        return new PositionalRandomFactory() {
            @Override
            public RandomSource at(int x, int y, int z) {
                long h = (x * 3129871L) ^ (z * 116129781L) ^ y;
                h = h * h * 42317861L + h * 11L;
                return new XoroshiroRandomSource((h >> 16) ^ seedLo, seedHi);
            }

            @Override
            public RandomSource fromHashOf(String name) {
                // Seeds from String.hashCode, unlike Minecraft's factory, which builds a 128-bit
                // seed from the MD5 hash of the name, so the same name gives a different sequence
                // here.
                return new XoroshiroRandomSource(name.hashCode() ^ seedLo, seedHi);
            }

            @Override
            public RandomSource fromSeed(long seed) {
                return new XoroshiroRandomSource(seed ^ seedLo, seed ^ seedHi);
            }
        };
    }
}
