package com.selvitec.star;

/** Deterministic hash of (seed, x, z) to a unit value, independent of any running Random. */
public final class StarHash {
    private StarHash() {
    }

    public static double unit(long seed, int x, int z) {
        // The same seed and coordinates always give the same value, whatever else has run.
        long h = seed ^ x * -7046029254386353131L ^ z * -4417276706812531889L;
        h = (h ^ h >>> 31) * -4658895280553007687L;
        h ^= h >>> 29;
        return (h >>> 11) / 9007199254740992D;
    }
}
