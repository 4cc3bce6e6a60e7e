package com.selvitec.core.natives;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * The hard block: off-heap bulk memory, carved into typed slabs.
 *
 * <p><b>The ceiling.</b> Every arena is sized when it is opened and hands out
 * slabs by bump allocation. A slab that would overrun the arena is refused
 * with {@link SelvitecArenaException} before anything is carved.</p>
 *
 * <p><b>Alignment.</b> Slabs are handed out on {@link #ALIGNMENT}-byte
 * boundaries: the block is allocated aligned, and every slab's reservation is
 * rounded up to the alignment, so every slab starts aligned, not just the
 * first.</p>
 *
 * <p><b>Ownership.</b> The arena owns every slab it vends; slabs have no
 * independent lifetime, they are good exactly as long as the arena is open,
 * and are all released when it closes. An arena is {@code AutoCloseable}, so
 * it can be used from a try-with-resources.</p>
 */
public final class SelvitecMemoryArena implements AutoCloseable {

    /** Slab alignment, in bytes: 512 bits. */
    public static final long ALIGNMENT = 64L;

    /** 1 GiB. */
    public static final long MAX_CAPACITY = 1L << 30;

    private final String name;
    private final Arena arena;
    private final MemorySegment block;
    private final long capacity;
    /**
     * A multiple of ALIGNMENT, never above capacity, and only changed under this object's monitor.
     */
    private long used;
    private int slabCount;
    private boolean open;

    private SelvitecMemoryArena(String name, Arena arena, MemorySegment block, long capacity) {
        this.name = name;
        this.arena = arena;
        this.block = block;
        this.capacity = capacity;
        this.open = true;
    }

    /**
     * Opens an arena of {@code capacityBytes} under the given name.
     *
     * <p>Capacity is rounded up to {@link #ALIGNMENT}.</p>
     *
     * @param name          a label for error messages
     * @param capacityBytes requested size: at least 1, at most
     *                      {@link #MAX_CAPACITY}
     * @return the open arena
     * @throws SelvitecArenaException if the name is missing, the size is out of
     *                             bounds or the process cannot reserve it
     */
    public static SelvitecMemoryArena open(String name, long capacityBytes) {
        if (name == null || name.isEmpty()) {
            throw new SelvitecArenaException("an arena needs a name");
        }
        // Checked before rounding, and MAX_CAPACITY is itself a multiple of 64, so the rounded
        // capacity stays at most MAX_CAPACITY. For example, 100 becomes 128.
        if (capacityBytes < 1 || capacityBytes > MAX_CAPACITY) {
            throw new SelvitecArenaException(
                    "arena '" + name + "': capacity " + capacityBytes + " bytes is outside 1.." + MAX_CAPACITY);
        }
        long capacity = roundUp(capacityBytes);
        // A shared arena lets slabs be read and written from any thread and closed from any
        // thread.
        Arena arena = Arena.ofShared();
        try {
            MemorySegment block = arena.allocate(
                    capacity,
                    ALIGNMENT);
            return new SelvitecMemoryArena(name, arena, block, capacity);
        } catch (OutOfMemoryError | RuntimeException failure) {
            // No SelvitecMemoryArena owns this Arena yet, so it is closed here before the failure is
            // rethrown, wrapped.
            arena.close();
            throw new SelvitecArenaException(
                    "arena '" + name + "': could not reserve " + capacity + " bytes off-heap", failure);
        }
    }

    /**
     * Side-effect free size of a declared slab: {@code elements * elementBytes}
     * rounded up to a whole {@link #ALIGNMENT} block, exactly as
     * {@link #floats}/{@link #doubles}/{@link #ints} would reserve it.
     *
     * @return the block-rounded size in bytes
     * @throws SelvitecArenaException if the slab could not fit any arena
     */
    public static long bytesFor(long elements, long elementBytes) {
        // Bounds first: long * long wraps silently.
        if (elements < 0 || elementBytes < 1 || elements > MAX_CAPACITY / elementBytes) {
            throw new SelvitecArenaException("slab of " + elements + " x " + elementBytes
                    + " bytes is outside what an arena can hold");
        }
        // The bounds check keeps the product at or below MAX_CAPACITY. For example, 10 floats are
        // 40 bytes, reported as 64. Zero elements give 0, although carve refuses a zero-length
        // slab.
        return roundUp(elements * elementBytes);
    }

    private static long roundUp(long bytes) {
        // Adds 63 and clears the low six bits, which works only because ALIGNMENT is a power of
        // two: 1 gives 64, 64 stays 64, and 65 gives 128. Callers bound the input first, so the
        // addition cannot overflow.
        return (bytes + (ALIGNMENT - 1)) & ~(ALIGNMENT - 1);
    }

    /** Carves a {@code float[length]} slab out of the remaining headroom. */
    public synchronized FloatSlab floats(int length) {
        // Synchronized so that concurrent carves never get overlapping ranges or lose an update to
        // used.
        return new FloatSlab(carve(length, Float.BYTES), length);
    }

    /** Carves a {@code double[length]} slab out of the remaining headroom. */
    public synchronized DoubleSlab doubles(int length) {
        return new DoubleSlab(carve(length, Double.BYTES), length);
    }

    /** Carves an {@code int[length]} slab out of the remaining headroom. */
    public synchronized IntSlab ints(int length) {
        return new IntSlab(carve(length, Integer.BYTES), length);
    }

    /** Bump-allocates an aligned block, or refuses it if it does not fit. */
    private MemorySegment carve(int length, int elementBytes) {
        if (!open) {
            throw new IllegalStateException("arena '" + name + "' is closed");
        }
        if (length < 1) {
            throw new SelvitecArenaException(
                    "arena '" + name + "': a slab needs at least one element, asked for " + length);
        }
        // Widened before multiplying, so even Integer.MAX_VALUE doubles fit without int overflow.
        long payload = (long) length * elementBytes;
        // Each slab starts on a 64-byte boundary because the block is aligned
        // and every earlier reservation was a multiple of the alignment.
        long reserved = roundUp(payload);
        // Checked before any state changes, so a refused slab leaves used and slabCount as they
        // were.
        if (reserved > capacity - used) {
            throw new SelvitecArenaException("arena '" + name + "' is exhausted: asked for "
                    + reserved + " bytes, " + (capacity - used) + " of " + capacity + " left");
        }
        // Sliced to payload rather than reserved, so the slab's bounds match its length. The
        // alignment argument makes asSlice throw if the start is not on a 64-byte boundary.
        MemorySegment slab = block.asSlice(used, payload, ALIGNMENT);
        // Advancing by the rounded size keeps the next slab aligned. For example, 10 floats use 40
        // bytes but advance used by 64.
        used += reserved;
        slabCount++;
        return slab;
    }

    public String name() {
        return name;
    }

    /** Total size in bytes, aligned up. */
    public long capacity() {
        return capacity;
    }

    /** Bytes handed out so far, at 64-byte block granularity. */
    public synchronized long used() {
        return used;
    }

    /** Bytes still available. */
    public synchronized long remaining() {
        return capacity - used;
    }

    public synchronized int slabCount() {
        return slabCount;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /**
     * Closes the arena and releases every slab in it.
     * Idempotent: closing an arena that is already closed is a no-op.
     */
    @Override
    public synchronized void close() {
        // After this, carve throws IllegalStateException, and every segment already handed out
        // fails on access.
        if (open) {
            open = false;
            arena.close();
        }
    }

    @Override
    public String toString() {
        // Each getter locks separately, so the printed used, slab count and open flag may come
        // from different moments.
        return "SelvitecMemoryArena[" + name + ", " + used() + "/" + capacity + " bytes, "
                + slabCount() + " slabs" + (isOpen() ? "" : ", closed") + "]";
    }
}
