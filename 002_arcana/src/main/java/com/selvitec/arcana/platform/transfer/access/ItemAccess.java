package com.selvitec.arcana.platform.transfer.access;

import net.minecraft.world.item.ItemStack;

/**
 * Gives item-backed handlers access to the stack whose data components they
 * read and write.
 */
public final class ItemAccess {
    /**
     * Holds the caller's stack by reference, so handler writes change that stack itself.
     */
    private final ItemStack stack;

    private ItemAccess(ItemStack stack) {
        this.stack = stack;
    }

    /** Wraps {@code stack}. */
    public static ItemAccess forStack(ItemStack stack) {
        return new ItemAccess(stack);
    }

    public ItemStack getStack() {
        return stack;
    }
}
