// Stand-in for Minecraft's ItemContainerContents: the stacks stored inside an item (shulker box, bundle-like cases).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    /**
     * Any number of stacks is accepted here, unlike Minecraft, whose constructor throws an
     * IllegalArgumentException for more than 256.
     */
    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies of the stacks, trailing empty ones dropped. */
    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty()) {
            last--;
        }
        List<ItemStack> copy = new ArrayList<>();
        for (int i = 0; i <= last; i++) {
            copy.add(stacks.get(i).copy());
        }
        return copy.isEmpty() ? EMPTY : new ItemContainerContents(List.copyOf(copy));
    }

    /** Puts copies of the stacks into the list, slot by slot, as far as it reaches. */
    public void copyInto(NonNullList<ItemStack> into) {
        for (int i = 0; i < into.size(); i++) {
            into.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public int size() {
        return items.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY;
    }

    public Iterable<ItemStack> nonEmptyItems() {
        return items.stream().filter(s -> !s.isEmpty()).toList();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (ItemStack s : items) {
            h = 31 * h + ItemStack.hashItemAndComponents(s) + s.getCount();
        }
        return h;
    }
}
