package com.selvitec.arcana.platform.transfer;

import com.selvitec.arcana.platform.transfer.resource.Resource;

/**
 * A setter for a single slot: set its resource and amount.
 */
@FunctionalInterface
public interface IndexModifier<T extends Resource> {
    /**
     * Replaces the slot's contents outright; there is no transaction parameter.
     */
    void set(int index, T resource, int amount);
}
