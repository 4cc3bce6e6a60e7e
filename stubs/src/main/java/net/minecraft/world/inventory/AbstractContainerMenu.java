// Stand-in for Minecraft's AbstractContainerMenu: slots over containers, the stack on the cursor, and clicks as the game resolves them.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** Changes are seen at once by both sides, so there is nothing to send. */
    public void broadcastChanges() {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void slotsChanged(Container container) {
    }

    public void setData(int id, int value) {
    }

    /** The menu closes: the cursor's stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click on a slot (or outside with -999): pick up, put down, quick move, swap with the hotbar, throw. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == -999) {
            if (!carried.isEmpty() && input == ContainerInput.PICKUP) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (input) {
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                // A result slot is emptied again and again as long as it refills with the same item.
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case PICKUP -> pickup(slot, button, player);
            case SWAP -> {
                if (button < 0 || button >= 9) return;
                ItemStack hotbar = player.getInventory().getItem(button);
                ItemStack there = slot.getItem();
                if (!hotbar.isEmpty() && !slot.mayPlace(hotbar)) return;
                if (!there.isEmpty() && !slot.mayPickup(player)) return;
                player.getInventory().setItem(button, there);
                slot.set(hotbar);
                if (!there.isEmpty()) slot.onTake(player, there);
            }
            case THROW -> {
                if (!carried.isEmpty() || !slot.hasItem() || !slot.mayPickup(player)) return;
                ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.onTake(player, thrown);
                player.drop(thrown, true);
            }
            default -> {
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack there = slot.getItem();
        if (carried.isEmpty()) {
            if (there.isEmpty() || !slot.mayPickup(player)) return;
            int count = button == 0 ? there.getCount() : (there.getCount() + 1) / 2;
            ItemStack taken = slot.remove(count);
            carried = taken;
            slot.onTake(player, taken);
        } else if (slot.mayPlace(carried)) {
            if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, carried)) {
                int room = slot.getMaxStackSize(carried) - there.getCount();
                int move = Math.min(room, button == 0 ? carried.getCount() : 1);
                if (move <= 0) return;
                if (there.isEmpty()) slot.set(carried.split(move));
                else {
                    there.grow(move);
                    carried.shrink(move);
                    slot.setChanged();
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                slot.set(carried);
                carried = there;
            }
        } else if (ItemStack.isSameItemSameComponents(there, carried) && slot.mayPickup(player)) {
            // A slot that takes nothing, like a result, still gives onto a matching cursor.
            int move = Math.min(there.getCount(), carried.getMaxStackSize() - carried.getCount());
            if (move <= 0) return;
            ItemStack taken = slot.remove(move);
            carried.grow(taken.getCount());
            slot.onTake(player, taken);
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Merges the stack into slots start..end-1 (backwards when reverse): same items first, then empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    int move = Math.min(stack.getCount(), slot.getMaxStackSize(stack) - there.getCount());
                    if (move > 0) {
                        there.grow(move);
                        stack.shrink(move);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Ints the screen reads; both sides share the object here. */
    protected void addDataSlots(ContainerData data) {
    }

    /** The player's three main rows then the hotbar, after the menu's own slots. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, left + col * 18, top + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }

    /** Shift-click for a menu with {@code own} slots in front of the player's: own slots to the player, player's to the first own slot that takes it. */
    protected ItemStack moveBetween(Player player, int index, int own) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < own ? moveItemStackTo(stack, own, slots.size(), true) : moveItemStackTo(stack, 0, own, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, before);
        return before;
    }
}
