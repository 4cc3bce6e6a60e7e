package com.selvitec.core.natives;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * A {@code double[]} hard block, held off-heap and opened as a typed slab.
 *
 * <p>Double precision costs twice the bytes of {@link FloatSlab}, so it is
 * meant for values that need it.</p>
 *
 * <p>Semantics are those of {@link FloatSlab}: 64-byte aligned, owned by the
 * arena, released with it.</p>
 */
public final class DoubleSlab {

    /**
     * JAVA_DOUBLE is 8 bytes in native byte order, so element i sits at byte offset 8 * i of the
     * segment.
     */
    private static final ValueLayout.OfDouble LAYOUT = ValueLayout.JAVA_DOUBLE;

    private final MemorySegment segment;
    private final int length;

    /**
     * Only the arena in this package builds slabs, and it slices the segment to exactly length * 8
     * bytes, so length() and the segment agree.
     */
    DoubleSlab(MemorySegment segment, int length) {
        this.segment = segment;
        this.length = length;
    }

    /**
     * Reads element {@code index}.
     *
     * @param index a valid index, {@code 0 <= index < length()}
     * @return the element
     */
    public double get(int index) {
        // The segment's bounds check throws IndexOutOfBoundsException for an index outside
        // 0..length()-1. Once the arena has closed, access throws IllegalStateException.
        return segment.getAtIndex(LAYOUT, index);
    }

    /**
     * <b>Write:</b> stores {@code value} at element {@code index}.
     *
     * @param index a valid index, {@code 0 <= index < length()}
     * @param value the value to store
     */
    public void set(int index, double value) {
        segment.setAtIndex(LAYOUT, index, value);
    }

    /** Number of {@code double} elements in this slab. */
    public int length() {
        return length;
    }

    /**
     * The underlying off-heap segment, for bulk moves or handing a slab to a
     * native or Panama-vector kernel. The segment is intact only while the
     * owning arena is open.
     *
     * @return the memory segment backing this slab
     */
    public MemorySegment segment() {
        return segment;
    }
}
