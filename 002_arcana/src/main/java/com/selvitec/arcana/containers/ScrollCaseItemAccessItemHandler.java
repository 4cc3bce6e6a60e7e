/*
 * Extends ItemAccessItemHandler with get and set methods that take a holder stack, which both
 * ignore, working on this handler's slots instead. The slot range comes from the size passed to
 * the constructor.
 */
package com.selvitec.arcana.containers;

import com.selvitec.arcana.platform.transfer.access.ItemAccess;
import com.selvitec.arcana.platform.transfer.item.ItemAccessItemHandler;
import com.selvitec.arcana.platform.transfer.item.ItemUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public class ScrollCaseItemAccessItemHandler extends ItemAccessItemHandler {

    int slots = 3;
    public ScrollCaseItemAccessItemHandler(ItemAccess itemAccess, DataComponentType<ItemContainerContents> component, int size) {
        super(itemAccess, component, size);
        this.slots = size;
    }

    public ItemStack getStackInSlot(ItemStack holder, int slot) {
        return ItemUtil.getStack(this, slot);
    }

    public void setStackInSlot(ItemStack holder, int slot, ItemStack stack) {
        this.validateSlotIndex(slot);

        // The current stack is fetched so that the replacement only happens when the new stack
        // differs, skipping writes that would change nothing.
        ItemStack copy = ItemUtil.getStack(this, slot);
        if (!ItemStack.matches(stack, copy)) {
            Utils.replaceItem(this, slot, copy, stack);
        }
    }

    /**
     * Valid slots are 0 up to size minus one; with size 3, both -1 and 3 throw.
     */
    protected final void validateSlotIndex(int slot) {
        if (slot < 0 || slot >= slots)
            throw new RuntimeException("Slot " + slot + " not in valid range - [0," + slots + ")");
    }
}
