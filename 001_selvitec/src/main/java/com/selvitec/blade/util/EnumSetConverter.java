package com.selvitec.blade.util;

import java.util.EnumSet;

/**
 * Packs an {@link EnumSet} into an int bit mask (bit = ordinal) and back, for the network.
 */
public final class EnumSetConverter {
    private EnumSetConverter() {}

    public static <E extends Enum<E>> int convertToInt(EnumSet<E> set) {
        int mask = 0;
        for (E e : set) {
            mask |= 1 << e.ordinal();
        }
        return mask;
    }

    /** Bits beyond the enum's constants are ignored, so a foreign mask cannot throw. */
    public static <E extends Enum<E>> EnumSet<E> convertToEnumSet(Class<E> type, int mask) {
        EnumSet<E> set = EnumSet.noneOf(type);
        for (E e : type.getEnumConstants()) {
            if (e.ordinal() < Integer.SIZE && (mask & (1 << e.ordinal())) != 0) {
                set.add(e);
            }
        }
        return set;
    }
}
