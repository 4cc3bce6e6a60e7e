/*
 * Stores a fixed number of item slots inside one data component of an item stack, reading and
 * rewriting the whole component on each operation. Every read decodes the component into a fresh
 * list cut to size; every write replaces the component with a new value built from the full list.
 * Insert and extract register with Fabric's snapshot mechanism before changing the stack, so an
 * aborted transaction puts back the earlier component value through readSnapshot. setDirect writes
 * without taking a snapshot.
 */
package com.selvitec.arcana.platform.transfer.item;

import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.access.ItemAccess;
import com.selvitec.arcana.platform.transfer.transaction.TransactionContext;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public class ItemAccessItemHandler extends SnapshotParticipant<ItemContainerContents> implements ResourceHandler<ItemResource> {
    protected final ItemAccess itemAccess;
    protected final DataComponentType<ItemContainerContents> component;
    protected final int size;

    public ItemAccessItemHandler(ItemAccess itemAccess, DataComponentType<ItemContainerContents> component, int size) {
        this.itemAccess = itemAccess;
        this.component = component;
        this.size = size;
    }

    protected ItemContainerContents contents() {
        // A stack without the component reads as ItemContainerContents.EMPTY, so every slot is
        // empty.
        return this.itemAccess.getStack().getOrDefault(this.component, ItemContainerContents.EMPTY);
    }

    protected List<ItemStack> stacks() {
        // The list is at least as long as the stored contents so copyInto has room for every
        // stored stack; subList then cuts it to size, so with size 3 and five stored stacks the
        // last two are left out and lost on the next write.
        NonNullList<ItemStack> stacks = NonNullList.withSize(Math.max(this.size, this.contents().size()), ItemStack.EMPTY);

        this.contents().copyInto(stacks);
        return new ArrayList<>(stacks.subList(0, this.size));
    }

    protected void write(List<ItemStack> stacks) {
        // Replaces the whole component, including slots the caller did not touch.
        this.itemAccess.getStack().set(this.component, ItemContainerContents.fromItems(stacks));
    }

    /**
     * Skips updateSnapshots, so this change is not rolled back when a surrounding transaction
     * aborts; an index outside 0..size-1 throws.
     */
    public void setDirect(int index, ItemStack stack) {
        List<ItemStack> stacks = this.stacks();

        stacks.set(index, stack);
        this.write(stacks);
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(this.stacks().get(index));
    }

    @Override
    public int getAmountAsInt(int index) {
        return this.stacks().get(index).getCount();
    }

    @Override
    public int getCapacityAsInt(int index) {
        ItemStack stack = this.stacks().get(index);
        // An empty slot reports 64 whatever item might later go there.
        return stack.isEmpty() ? 64 : stack.getMaxStackSize();
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // Accepts any resource; insert still refuses a slot holding a different item or
        // components.
        return true;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !this.isValid(index, resource)) {
            return 0;
        }

        List<ItemStack> stacks = this.stacks();
        ItemStack stack = stacks.get(index);
        ItemStack kept = resource.toStack();

        if (!stack.isEmpty() && !ItemStack.isSameItemSameComponents(stack, kept)) {
            return 0;
        }

        // Room comes from the held stack's max size, or the incoming item's when the slot is
        // empty: 10 held of max 16 with 20 offered gives space 6, so 6 are inserted.
        int space = (stack.isEmpty() ? kept.getMaxStackSize() : stack.getMaxStackSize()) - stack.getCount();
        int inserted = Math.min(space, amount);

        if (inserted <= 0) {
            return 0;
        }

        // Snapshots the component before the first change in this transaction so an abort restores
        // it.
        this.updateSnapshots(transaction.toFabric());
        stacks.set(index, kept.copyWithCount(stack.getCount() + inserted));
        this.write(stacks);
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        List<ItemStack> stacks = this.stacks();
        ItemStack stack = stacks.get(index);

        if (stack.isEmpty() || amount <= 0 || !ItemStack.isSameItemSameComponents(stack, resource.toStack())) {
            return 0;
        }

        int extracted = Math.min(amount, stack.getCount());

        this.updateSnapshots(transaction.toFabric());
        // Taking the whole count, e.g. 5 of 5, leaves ItemStack.EMPTY rather than a zero-count
        // stack.
        stacks.set(index, stack.getCount() == extracted ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - extracted));
        this.write(stacks);
        return extracted;
    }

    @Override
    protected ItemContainerContents createSnapshot() {
        return this.contents();
    }

    @Override
    protected void readSnapshot(ItemContainerContents snapshot) {
        // Restoring writes the snapshot value even when it was the EMPTY default, so the component
        // is then present but empty.
        this.itemAccess.getStack().set(this.component, snapshot);
    }
}
