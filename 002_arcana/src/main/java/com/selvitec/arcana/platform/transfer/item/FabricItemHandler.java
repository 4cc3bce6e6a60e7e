/*
 * Adapts a Fabric item Storage to the ResourceHandler interface. Slot reads go through
 * view(index): a SlottedStorage hands back its own slot, while any other storage is iterated into
 * a fresh list on every call, so indices follow its iteration order at that moment. Inserts and
 * extracts on a slotted storage target that slot; on any other storage the index is ignored and
 * the whole storage is used. Long amounts coming from Fabric are clamped into int range, and this
 * platform's transaction context is converted with toFabric before each write.
 */
package com.selvitec.arcana.platform.transfer.item;

import com.selvitec.arcana.platform.transfer.ResourceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Bridges a Fabric {@link Storage} of {@link ItemVariant}s to this platform's
 * {@link ResourceHandler} contract.
 *
 * <p>A {@link SlottedStorage} is addressed slot by slot; a plain {@link Storage}
 * is read through its views, while insertion and extraction go to the whole
 * storage.
 */
public class FabricItemHandler implements ResourceHandler<ItemResource> {
    private final Storage<ItemVariant> storage;

    public FabricItemHandler(Storage<ItemVariant> storage) {
        this.storage = Objects.requireNonNull(storage, "storage");
    }

    private List<StorageView<ItemVariant>> views() {
        // Rebuilt on every call, so size() and each read on a non-slotted storage iterate the
        // whole storage again.
        List<StorageView<ItemVariant>> views = new ArrayList<>();

        for (StorageView<ItemVariant> view : this.storage) {
            views.add(view);
        }

        return views;
    }

    private StorageView<ItemVariant> view(int index) {
        return this.storage instanceof SlottedStorage<ItemVariant> slotted ? slotted.getSlot(index) : this.views().get(index);
    }

    private long insertAt(int index, ItemVariant variant, long amount, TransactionContext transaction) {
        // For a non-slotted storage the index plays no part: insert at slot 3 may land in any part
        // of the storage.
        return this.storage instanceof SlottedStorage<ItemVariant> slotted ? slotted.getSlot(index).insert(variant, amount, transaction) : this.storage.insert(variant, amount, transaction);
    }

    private long extractAt(int index, ItemVariant variant, long amount, TransactionContext transaction) {
        return this.storage instanceof SlottedStorage<ItemVariant> slotted ? slotted.getSlot(index).extract(variant, amount, transaction) : this.storage.extract(variant, amount, transaction);
    }

    @Override
    public int size() {
        return this.storage instanceof SlottedStorage<ItemVariant> slotted ? slotted.getSlotCount() : this.views().size();
    }

    @Override
    public ItemResource getResource(int index) {
        // ofVariant wraps the view's variant directly; a blank variant yields an empty resource.
        return ItemResource.ofVariant(this.view(index).getResource());
    }

    @Override
    public int getAmountAsInt(int index) {
        return clamp(this.view(index).getAmount());
    }

    @Override
    public int getCapacityAsInt(int index) {
        return clamp(this.view(index).getCapacity());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // Probe with a one-item insert in a scratch transaction that is never
        // committed. Opening an outer transaction while one is already open
        // fails, so nest inside the current one when there is one.
        TransactionContext current = Transaction.isOpen() ? Transaction.getCurrentUnsafe() : null;

        try (Transaction scratch = current == null ? Transaction.openOuter() : Transaction.openNested(current)) {
            // The scratch transaction is closed by try-with-resources without commit, so Fabric
            // aborts it and the probe leaves no change; the result only says whether at least one
            // item would fit.
            return this.insertAt(index, resource.variant(), 1L, scratch) > 0L;
        }
    }

    @Override
    public int insert(int index, ItemResource resource, int amount,
            com.selvitec.arcana.platform.transfer.transaction.TransactionContext transaction) {
        // A null transaction throws NullPointerException with message "transaction" before
        // anything is written.
        return clamp(this.insertAt(index, resource.variant(), amount, Objects.requireNonNull(transaction, "transaction").toFabric()));
    }

    @Override
    public int extract(int index, ItemResource resource, int amount,
            com.selvitec.arcana.platform.transfer.transaction.TransactionContext transaction) {
        return clamp(this.extractAt(index, resource.variant(), amount, Objects.requireNonNull(transaction, "transaction").toFabric()));
    }

    static int clamp(long amount) {
        // Keeps Fabric's long amounts inside int: 5,000,000,000 becomes Integer.MAX_VALUE and a
        // negative value becomes 0.
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, amount));
    }
}
