package com.selvitec.arcana.platform.transfer;

import com.selvitec.arcana.platform.transfer.resource.Resource;
import com.selvitec.arcana.platform.transfer.transaction.TransactionContext;

/**
 * A slot-indexed view onto a container/tank of {@link Resource}s.
 */
public interface ResourceHandler<T extends Resource> {
    /** The number of slots. */
    int size();

    /** The resource in {@code index}; empty if nothing is stored there. */
    T getResource(int index);

    /** The amount stored in {@code index}, as an {@code int}. */
    int getAmountAsInt(int index);

    /** The capacity of {@code index}, as an {@code int}. */
    int getCapacityAsInt(int index);

    /** Whether {@code resource} may be inserted into {@code index}. */
    boolean isValid(int index, T resource);

    /**
     * Inserts up to {@code amount} of {@code resource} into {@code index},
     * returning how much was inserted, or {@code 0} if it does not fit.
     */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /**
     * Extracts up to {@code amount} of {@code resource} from {@code index},
     * returning how much was removed, or {@code 0} if nothing was available.
     */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Inserts into whichever slot(s) accept {@code resource}; returns the total inserted. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        // Fills slots in index order, offering each only what is still left, so earlier slots fill
        // first.
        int remaining = amount;
        // size() is re-read each pass; a zero or negative amount skips the loop and returns 0.
        for (int slot = 0; slot < size() && remaining > 0; slot++) {
            remaining -= insert(slot, resource, remaining, transaction);
        }

        // Total inserted, e.g. 10 offered with slots taking 4 then 6 gives 10, and with only 4
        // taken gives 4.
        return amount - remaining;
    }

    /** Extracts from whichever slot(s) hold {@code resource}; returns the total extracted. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        // Drains slots in index order, with the same stopping rule and total as insert.
        int remaining = amount;
        for (int slot = 0; slot < size() && remaining > 0; slot++) {
            remaining -= extract(slot, resource, remaining, transaction);
        }

        return amount - remaining;
    }
}
