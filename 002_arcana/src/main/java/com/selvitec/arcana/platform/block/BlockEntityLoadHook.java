package com.selvitec.arcana.platform.block;

/**
 * Lifecycle hook for a block entity loading into the world.
 */
public interface BlockEntityLoadHook {

    /** Called when the block entity loads into the world. */
    default void onLoad() {
    }
}
