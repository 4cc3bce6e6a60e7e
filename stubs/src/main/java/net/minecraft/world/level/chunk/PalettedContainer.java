// Stand-in for Minecraft's PalettedContainer: the 16x16x16 values of a section, in a plain array rather than a palette.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final Object[] values = new Object[4096];

    public PalettedContainer(T initial) {
        Arrays.fill(values, initial);
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) values[index(x, y, z)];
    }

    public void set(int x, int y, int z, T value) {
        values[index(x, y, z)] = value;
    }

    /** Sets a value and answers the one it replaced. */
    @SuppressWarnings("unchecked")
    public T getAndSet(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = (T) values[i];
        values[i] = value;
        return old;
    }

    /** The same as getAndSet; the game skips its thread check here. */
    public T getAndSetUnchecked(int x, int y, int z, T value) {
        return getAndSet(x, y, z, value);
    }

    /** Whether any value may match; here every value is tested. */
    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> predicate) {
        for (Object v : values) if (predicate.test((T) v)) return true;
        return false;
    }

    public PalettedContainer<T> copy() {
        PalettedContainer<T> copy = new PalettedContainer<>(null);
        System.arraycopy(values, 0, copy.values, 0, values.length);
        return copy;
    }
}
