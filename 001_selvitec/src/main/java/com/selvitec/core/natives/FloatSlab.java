package com.selvitec.core.natives;

import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;

/**
 * A {@code float[]}-shaped hard block, held off-heap and opened as a typed
 * slab.
 *
 * <p><b>Alignment.</b> {@link SelvitecMemoryArena} hands every slab out on a
 * 64-byte boundary (see {@link SelvitecMemoryArena#ALIGNMENT}), so
 * {@link #segment()} can be handed to a Panama-vector kernel or to bulk byte
 * moves.</p>
 *
 * <p><b>Ownership.</b> A slab has no lifetime of its own: it is good exactly
 * as long as the arena that vended it, and is released when that arena
 * closes.</p>
 */
public final class FloatSlab {

    /**
     * JAVA_FLOAT is 4 bytes in native byte order, so element i sits at byte offset 4 * i.
     */
    private static final ValueLayout.OfFloat LAYOUT = ValueLayout.JAVA_FLOAT;

    private final MemorySegment segment;
    private final int length;

    /**
     * Only the arena in this package builds slabs, and it slices the segment to exactly length * 4
     * bytes. The slab's padding up to the next 64-byte boundary is not part of the segment.
     */
    FloatSlab(MemorySegment segment, int length) {
        this.segment = segment;
        this.length = length;
    }

    /**
     * Reads element {@code index}.
     *
     * @param index a valid index, {@code 0 <= index < length()}
     * @return the element
     */
    public float get(int index) {
        // The segment's own bounds check rejects an index below 0 or at or above length() with
        // IndexOutOfBoundsException. After the arena closes, IllegalStateException is thrown
        // instead.
        return segment.getAtIndex(LAYOUT, index);
    }

    /**
     * <b>Write:</b> stores {@code value} at element {@code index}.
     *
     * @param index a valid index, {@code 0 <= index < length()}
     * @param value the value to store
     */
    public void set(int index, float value) {
        // Writes go straight to off-heap memory and are seen by every holder of this segment.
        segment.setAtIndex(LAYOUT, index, value);
    }

    /** Number of {@code float} elements in this slab. */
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
