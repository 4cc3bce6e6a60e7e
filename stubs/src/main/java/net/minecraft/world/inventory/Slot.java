// Stand-in for Minecraft's Slot: one slot of a container as a menu shows it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Reads and writes go to the container at slot, set also marks the container changed, and index is
 * the menu position addSlot gives.
 */
public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public boolean mayPlace(ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int count) {
        return container.removeItem(slot, count);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Whether the screen shows and uses this slot now. */
    public boolean isActive() {
        return true;
    }
}
