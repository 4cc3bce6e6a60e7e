package com.selvitec.arcana.platform.transfer.item;

import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.transaction.Transaction;
import com.selvitec.arcana.platform.transfer.transaction.TransactionContext;

import net.minecraft.world.item.ItemStack;

public final class ItemUtil {
    private ItemUtil() {
    }

    /**
     * Inserts {@code stack} into {@code handler}, returning the unmoved
     * remainder. Outside an explicit transaction the attempt runs in its own and
     * commits unless {@code simulate} is set.
     */
    public static ItemStack insertItemReturnRemaining(ResourceHandler<ItemResource> handler, ItemStack stack, boolean simulate, TransactionContext transaction) {
        if (stack.isEmpty()) {
            // An empty input is returned as-is, not copied.
            return stack;
        }

        if (transaction != null) {
            // With a caller's transaction, simulate is ignored and committing is left to the
            // caller.
            return insert(handler, stack, transaction);
        }

        // When simulate is set this transaction closes uncommitted.
        try (Transaction tx = Transaction.openRoot()) {
            ItemStack remainder = insert(handler, stack, tx);

            if (!simulate) {
                tx.commit();
            }

            return remainder;
        }
    }

    private static ItemStack insert(ResourceHandler<ItemResource> handler, ItemStack stack, TransactionContext transaction) {
        int amount = stack.getCount();
        int inserted = handler.insert(ItemResource.of(stack), amount, transaction);

        // The remainder is a fresh copy, e.g. 64 offered with 40 inserted gives 24; the input
        // stack is not changed.
        return inserted >= amount ? ItemStack.EMPTY : stack.copyWithCount(amount - inserted);
    }

    /** A fresh stack of {@code index}'s resource at the slot's amount, or empty. */
    public static ItemStack getStack(ResourceHandler<ItemResource> handler, int index) {
        ItemResource resource = handler.getResource(index);

        // The count comes from the handler's amount, e.g. a slot holding 32 gives a 32-count
        // stack.
        return resource.isEmpty() ? ItemStack.EMPTY : resource.toStack().copyWithCount(handler.getAmountAsInt(index));
    }
}
