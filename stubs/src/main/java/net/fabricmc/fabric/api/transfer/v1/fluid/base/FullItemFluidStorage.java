// Stand-in for Fabric's FullItemFluidStorage: a filled container item (e.g. a bucket) that can be emptied.
package net.fabricmc.fabric.api.transfer.v1.fluid.base;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.Item;

public class FullItemFluidStorage implements SingleSlotStorage<FluidVariant> {
    private final ContainerItemContext context;
    private final Item fullItem;
    private final ItemVariant emptyVariant;
    private final FluidVariant containedFluid;
    private final long containedAmount;

    public FullItemFluidStorage(ContainerItemContext context, Item emptyItem, FluidVariant containedFluid, long containedAmount) {
        this.context = context;
        this.fullItem = context.getItemVariant().getItem();
        this.emptyVariant = ItemVariant.of(emptyItem);
        this.containedFluid = containedFluid;
        this.containedAmount = containedAmount;
    }

    private boolean isFull() {
        return context.getItemVariant().getItem() == fullItem && !containedFluid.isBlank();
    }

    @Override
    public boolean supportsInsertion() {
        return false;
    }

    @Override
    public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
        return 0;
    }

    /** Empties the whole container at once, or nothing. */
    @Override
    public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
        // Fabric's extract throws on a blank resource or a negative amount; this stub skips that
        // check and returns 0 instead.
        if (!isFull() || !resource.equals(containedFluid) || maxAmount < containedAmount) {
            return 0;
        }
        return context.exchange(emptyVariant, 1, transaction) == 1 ? containedAmount : 0;
    }

    @Override
    public boolean isResourceBlank() {
        return !isFull();
    }

    @Override
    public FluidVariant getResource() {
        return isFull() ? containedFluid : FluidVariant.blank();
    }

    @Override
    public long getAmount() {
        return isFull() ? containedAmount : 0;
    }

    @Override
    public long getCapacity() {
        return containedAmount;
    }
}
