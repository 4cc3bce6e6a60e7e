/*
 * Merges a fixed list of handlers into one slot space: combined slot numbers run through the first
 * handler's slots, then the second's, and so on. Every per-slot call resolves its index through a
 * linear walk that asks each handler for its size again, so a handler whose size changes shifts
 * the slots of all handlers after it. The whole-handler insert and extract defaults from
 * ResourceHandler work unchanged on top of this, filling or draining combined slots in ascending
 * order.
 */
package com.selvitec.arcana.platform.transfer;

import com.selvitec.arcana.platform.transfer.resource.Resource;
import com.selvitec.arcana.platform.transfer.transaction.TransactionContext;

import java.util.List;

/**
 * Presents several {@link ResourceHandler}s as one, with slots assigned
 * sequentially to each in order.
 */
public class CombinedResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final List<ResourceHandler<T>> handlers;

    @SafeVarargs
    public CombinedResourceHandler(ResourceHandler<T>... handlers) {
        // List.of copies the varargs array into an unmodifiable list and throws on a null entry,
        // so the handler set is fixed at construction.
        this.handlers = List.of(handlers);
    }

    /**
     * Resolves a combined slot to its owning handler and writes that
     * handler's local slot into {@code out[0]}.
     */
    private ResourceHandler<T> locate(int slot, int[] out) {
        // Walks handlers, accumulating their sizes until the slot falls inside one; with sizes 3
        // and 5, slot 4 skips the first (4 < 3 fails), offset becomes 3, 4 < 8 holds, so the
        // second handler gets local slot 1.
        int offset = 0;
        for (ResourceHandler<T> handler : handlers) {
            int size = handler.size();
            if (slot < offset + size) {
                out[0] = slot - offset;
                return handler;
            }
            offset += size;
        }

        // Reached when the slot is at or past the total size, including any slot when the list is
        // empty.
        throw new IndexOutOfBoundsException("slot " + slot + " of " + size());
    }

    @Override
    public int size() {
        int size = 0;
        for (ResourceHandler<T> handler : handlers) {
            size += handler.size();
        }

        return size;
    }

    @Override
    public T getResource(int index) {
        // The one-element array carries the local slot back out of locate alongside the returned
        // handler.
        int[] out = new int[1];
        return locate(index, out).getResource(out[0]);
    }

    @Override
    public int getAmountAsInt(int index) {
        int[] out = new int[1];
        return locate(index, out).getAmountAsInt(out[0]);
    }

    @Override
    public int getCapacityAsInt(int index) {
        int[] out = new int[1];
        return locate(index, out).getCapacityAsInt(out[0]);
    }

    @Override
    public boolean isValid(int index, T resource) {
        int[] out = new int[1];
        return locate(index, out).isValid(out[0], resource);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        int[] out = new int[1];
        return locate(index, out).insert(out[0], resource, amount, transaction);
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        int[] out = new int[1];
        return locate(index, out).extract(out[0], resource, amount, transaction);
    }
}
