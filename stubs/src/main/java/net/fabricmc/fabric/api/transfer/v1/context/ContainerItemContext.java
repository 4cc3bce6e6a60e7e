// Stand-in for Fabric's ContainerItemContext: where an item stack lives, so a storage on it can change it.
package net.fabricmc.fabric.api.transfer.v1.context;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.ItemStack;

public interface ContainerItemContext {
    ItemVariant getItemVariant();

    long getAmount();

    /** Swaps up to maxAmount of the current item for the new variant; returns how many were swapped. */
    long exchange(ItemVariant newVariant, long maxAmount, TransactionContext transaction);

    /** Replaces the current item with another, amount for amount. */
    default long extract(ItemVariant variant, long maxAmount, TransactionContext transaction) {
        return variant.equals(getItemVariant()) ? Math.min(maxAmount, getAmount()) : 0;
    }

    /** A context over a copy of the stack that never changes: exchanges succeed but change nothing. */
    static ContainerItemContext withConstant(ItemStack stack) {
        ItemVariant variant = ItemVariant.of(stack);
        long amount = stack.getCount();
        return new ContainerItemContext() {
            @Override
            public ItemVariant getItemVariant() {
                return variant;
            }

            @Override
            public long getAmount() {
                return amount;
            }

            @Override
            public long exchange(ItemVariant newVariant, long maxAmount, TransactionContext transaction) {
                return Math.min(maxAmount, amount);
            }
        };
    }
}
