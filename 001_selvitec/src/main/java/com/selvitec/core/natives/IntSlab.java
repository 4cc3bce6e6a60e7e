package com.selvitec.core.natives;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * An {@code int[]} hard block, held off-heap and opened as a typed slab.
 *
 * <p>Semantics are those of {@link FloatSlab}: 64-byte aligned, arena-owned,
 * released with the arena.</p>
 */
public final class IntSlab {

    /**
     * JAVA_INT is 4 bytes in native byte order, so element i sits at byte offset 4 * i.
     */
    private static final ValueLayout.OfInt LAYOUT = ValueLayout.JAVA_INT;

    private final MemorySegment segment;
    private final int length;

    /**
     * Built only by the arena, which slices the segment to exactly length * 4 bytes.
     */
    IntSlab(MemorySegment segment, int length) {
        this.segment = segment;
        this.length = length;
    }

    /**
     * Reads element {@code index}.
     *
     * @param index a valid index, {@code 0 <= index < length()}
     * @return the element
     */
    public int get(int index) {
        // Indexes outside 0..length()-1 throw IndexOutOfBoundsException, and any access after the
        // arena closes throws IllegalStateException.
        return segment.getAtIndex(LAYOUT, index);
    }

    /**
     * <b>Write:</b> stores {@code value} at element {@code index}.
     *
     * @param index a valid index, {@code 0 <= index < length()}
     * @param value the value to store
     */
    public void set(int index, int value) {
        segment.setAtIndex(LAYOUT, index, value);
    }

    /** Number of {@code int} elements in this slab. */
    public int length() {
        return length;
    }

    /**
     * The underlying off-heap segment, for bulk moves or handing a slab to a
     * native or vector kernel. The segment is intact only while the
     * owning arena is open.
     *
     * @return the memory segment backing this slab
     */
    public MemorySegment segment() {
        return segment;
    }
}
