// Stand-in for Fabric's ContainerStorage (InventoryStorage): the slots of a vanilla Container as an item storage.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.SlottedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ContainerStorage implements SlottedStorage<ItemVariant> {
    protected final Container container;
    private final List<SlotStorage> slots = new ArrayList<>();

    protected ContainerStorage(Container container) {
        this.container = container;
        // The slot list is fixed from the size at construction, where Fabric's wrapper re-reads
        // the container size when its slots are asked for.
        for (int i = 0; i < container.getContainerSize(); i++) {
            slots.add(new SlotStorage(i));
        }
    }

    /** The container's slots; the side is ignored. */
    public static ContainerStorage of(Container container, Direction side) {
        // A new wrapper on each call, where Fabric reuses one per container and, for a
        // WorldlyContainer, exposes only the slots open to that side.
        return new ContainerStorage(container);
    }

    public List<SingleSlotStorage<ItemVariant>> getSlots() {
        return new ArrayList<>(slots);
    }

    @Override
    public int getSlotCount() {
        return slots.size();
    }

    @Override
    public SingleSlotStorage<ItemVariant> getSlot(int slot) {
        return slots.get(slot);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long done = 0;
        // Stacks of the same item first, then empty slots.
        for (SlotStorage s : slots) {
            if (!s.isResourceBlank()) {
                done += s.insert(resource, maxAmount - done, transaction);
            }
        }
        for (SlotStorage s : slots) {
            if (done < maxAmount && s.isResourceBlank()) {
                done += s.insert(resource, maxAmount - done, transaction);
            }
        }
        return done;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        long done = 0;
        for (SlotStorage s : slots) {
            if (done >= maxAmount) {
                break;
            }
            done += s.extract(resource, maxAmount - done, transaction);
        }
        return done;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        List<StorageView<ItemVariant>> views = new ArrayList<>(slots);
        return views.iterator();
    }

    /** One slot of the container, restored from a copy of its stack when a transaction aborts. */
    protected class SlotStorage extends SnapshotParticipant<ItemStack> implements SingleSlotStorage<ItemVariant> {
        private final int index;

        SlotStorage(int index) {
            this.index = index;
        }

        private ItemStack stack() {
            return container.getItem(index);
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // A blank resource or a negative amount gives 0 here, where Fabric throws on both.
            if (resource.isBlank() || maxAmount <= 0 || !container.canPlaceItem(index, resource.toStack())) {
                return 0;
            }
            ItemStack current = stack();
            if (!current.isEmpty() && !resource.matches(current)) {
                return 0;
            }
            int limit = Math.min(container.getMaxStackSize(), resource.toStack().getMaxStackSize());
            int space = limit - current.getCount();
            int inserted = (int) Math.min(space, maxAmount);
            if (inserted <= 0) {
                return 0;
            }
            updateSnapshots(transaction);
            container.setItem(index, resource.toStack(current.getCount() + inserted));
            return inserted;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            ItemStack current = stack();
            // As in insert, a blank resource or a negative amount returns 0 instead of throwing as
            // Fabric does.
            if (current.isEmpty() || maxAmount <= 0 || !resource.matches(current)) {
                return 0;
            }
            int extracted = (int) Math.min(current.getCount(), maxAmount);
            updateSnapshots(transaction);
            container.setItem(index, current.getCount() == extracted ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - extracted));
            return extracted;
        }

        @Override
        public boolean isResourceBlank() {
            return stack().isEmpty();
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(stack());
        }

        @Override
        public long getAmount() {
            return stack().getCount();
        }

        @Override
        public long getCapacity() {
            ItemStack s = stack();
            return s.isEmpty() ? container.getMaxStackSize() : Math.min(container.getMaxStackSize(), s.getMaxStackSize());
        }

        @Override
        protected ItemStack createSnapshot() {
            return stack().copy();
        }

        @Override
        protected void readSnapshot(ItemStack snapshot) {
            container.setItem(index, snapshot);
        }

        @Override
        protected void onFinalCommit() {
            container.setChanged();
        }
    }
}
