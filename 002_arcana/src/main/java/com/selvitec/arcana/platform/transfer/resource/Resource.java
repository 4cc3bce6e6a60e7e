package com.selvitec.arcana.platform.transfer.resource;

/**
 * The identity of something a {@link com.selvitec.arcana.platform.transfer.ResourceHandler} stores,
 * apart from its amount.
 */
public interface Resource {
    /** Whether this is the empty resource, which every empty slot holds. */
    boolean isEmpty();
}
