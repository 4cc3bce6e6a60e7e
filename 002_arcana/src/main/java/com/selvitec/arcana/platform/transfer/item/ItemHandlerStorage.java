/*
 * Exposes a ResourceHandler as a Fabric SlottedStorage, the reverse of FabricItemHandler. Fabric's
 * long amounts are clamped to int before reaching the handler, and each Fabric transaction is
 * wrapped with TransactionContext.ofFabric on every call. Storage-wide insert and extract use the
 * handler's whole-handler methods, which in the interface defaults fill or drain slots in
 * ascending order; per-slot calls go through Slot objects built fresh on each getSlot. A Slot
 * holds only its index, so every read asks the handler for its current state.
 */
package com.selvitec.arcana.platform.transfer.item;

import com.selvitec.arcana.platform.transfer.ResourceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Adapts an Arcana {@link ResourceHandler} to Fabric item transfer.
 *
 * <p>Each slot from {@link #getSlot(int)} is a thin view onto the
 * index-addressed handler, so reads stay live and insertion/extraction go
 * through the handler's own rules.
 */
public class ItemHandlerStorage implements SlottedStorage<ItemVariant> {
    private final ResourceHandler<ItemResource> handler;

    public ItemHandlerStorage(ResourceHandler<ItemResource> handler) {
        this.handler = Objects.requireNonNull(handler, "handler");
    }

    private static int clamp(long amount) {
        // Long.MAX_VALUE becomes Integer.MAX_VALUE and a negative request becomes 0 before the
        // handler sees it.
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, amount));
    }

    @Override
    public int getSlotCount() {
        return this.handler.size();
    }

    @Override
    public SingleSlotStorage<ItemVariant> getSlot(int index) {
        // No caching: two calls for one index give distinct objects that read and write the same
        // handler slot.
        return new Slot(index);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        return this.handler.insert(ItemResource.ofVariant(resource), clamp(maxAmount),
                com.selvitec.arcana.platform.transfer.transaction.TransactionContext.ofFabric(transaction));
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        return this.handler.extract(ItemResource.ofVariant(resource), clamp(maxAmount),
                com.selvitec.arcana.platform.transfer.transaction.TransactionContext.ofFabric(transaction));
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        // The slot count is read once here; slots added to the handler later are not part of this
        // iterator.
        List<StorageView<ItemVariant>> slots = new ArrayList<>();

        for (int i = 0; i < this.getSlotCount(); i++) {
            slots.add(this.getSlot(i));
        }

        return slots.iterator();
    }

    /**
     * Inner class so each slot reaches the enclosing handler; it forwards its fixed index with
     * every call.
     */
    private final class Slot implements SingleSlotStorage<ItemVariant> {
        private final int index;

        private Slot(int index) {
            this.index = index;
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return ItemHandlerStorage.this.handler.insert(this.index, ItemResource.ofVariant(resource), clamp(maxAmount),
                    com.selvitec.arcana.platform.transfer.transaction.TransactionContext.ofFabric(transaction));
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return ItemHandlerStorage.this.handler.extract(this.index, ItemResource.ofVariant(resource), clamp(maxAmount),
                    com.selvitec.arcana.platform.transfer.transaction.TransactionContext.ofFabric(transaction));
        }

        @Override
        public boolean isResourceBlank() {
            // Blankness is decided by the handler's resource for this index, not by the amount.
            return ItemHandlerStorage.this.handler.getResource(this.index).isEmpty();
        }

        @Override
        public ItemVariant getResource() {
            return ItemHandlerStorage.this.handler.getResource(this.index).variant();
        }

        @Override
        public long getAmount() {
            // The handler's int amount widens to long, so values above Integer.MAX_VALUE never
            // appear.
            return ItemHandlerStorage.this.handler.getAmountAsInt(this.index);
        }

        @Override
        public long getCapacity() {
            return ItemHandlerStorage.this.handler.getCapacityAsInt(this.index);
        }
    }
}
