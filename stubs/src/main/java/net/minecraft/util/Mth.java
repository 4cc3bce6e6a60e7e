// Stand-in for Minecraft's Mth: math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2;
    public static final float TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180;
    public static final float RAD_TO_DEG = 180 / PI;

    private Mth() {
    }

    /**
     * Computes Math.sin exactly, while Minecraft reads a 65536-entry lookup table, so its results
     * can differ slightly from the stub's.
     */
    public static float sin(double v) {
        return (float) Math.sin(v);
    }

    /**
     * Computes Math.cos exactly, while Minecraft uses the same sine lookup table, so its results
     * can differ slightly from the stub's.
     */
    public static float cos(double v) {
        return (float) Math.cos(v);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    /**
     * Delegates to Math.atan2, while Minecraft computes its own table-based approximation.
     */
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int floor(float v) {
        return (int) Math.floor(v);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static long clamp(long v, long min, long max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static float wrapDegrees(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static double wrapDegrees(double deg) {
        double f = deg % 360.0;
        if (f >= 180.0) f -= 360.0;
        if (f < -180.0) f += 360.0;
        return f;
    }

    public static int wrapDegrees(int deg) {
        int f = deg % 360;
        if (f >= 180) f -= 360;
        if (f < -180) f += 360;
        return f;
    }

    /** Interpolates between two angles the short way round. */
    public static float rotLerp(float t, float a, float b) {
        return a + t * wrapDegrees(b - a);
    }

    public static float square(float v) {
        return v * v;
    }

    public static double square(double v) {
        return v * v;
    }

    public static int square(int v) {
        return v * v;
    }

    public static int nextInt(RandomSource random, int min, int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

    public static float randomBetween(RandomSource random, float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    public static int hsvToRgb(float hue, float saturation, float value) {
        return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }

    /** The first index in [from, to) for which test holds, assuming it holds for a suffix. */
    public static int binarySearch(int from, int to, java.util.function.IntPredicate test) {
        int len = to - from;
        while (len > 0) {
            int half = len / 2;
            int mid = from + half;
            if (test.test(mid)) {
                len = half;
            } else {
                from = mid + 1;
                len -= half + 1;
            }
        }
        return from;
    }

    public static float abs(float v) {
        return Math.abs(v);
    }

    public static int abs(int v) {
        return Math.abs(v);
    }

    public static float approach(float from, float to, float step) {
        step = Math.abs(step);
        return from < to ? clamp(from + step, from, to) : clamp(from - step, to, from);
    }

    public static int ceil(float v) {
        return (int) Math.ceil(v);
    }

}
