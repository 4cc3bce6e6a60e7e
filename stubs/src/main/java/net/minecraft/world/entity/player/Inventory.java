// Stand-in for Minecraft's Inventory: a player's 36 main slots, the selected hotbar slot, armour and off hand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the 36 main stacks in a list and the armour and off hand in a map, reached as slots 36 to
 * 40; the main hand is always the list entry at the selected hotbar slot.
 */
public class Inventory implements net.minecraft.world.Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final EquipmentSlot[] EXTRA = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (isHotbarSlot(slot)) selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public void setSelectedItem(ItemStack stack) {
        items.set(selected, stack);
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public ItemStack getEquipment(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return getSelectedItem();
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setEquipment(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            setSelectedItem(stack);
        } else {
            equipment.put(slot, stack);
        }
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + EXTRA.length;
    }

    /** Slots 0-35 are the main inventory, 36-39 armour from feet to head, 40 the off hand. */
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        if (slot >= INVENTORY_SIZE && slot < getContainerSize()) return getEquipment(EXTRA[slot - INVENTORY_SIZE]);
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot < getContainerSize()) {
            setEquipment(EXTRA[slot - INVENTORY_SIZE], stack);
        }
        setChanged();
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(count);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return out;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Merges into matching stacks, then free slots; what fits is taken out of stack. */
    public boolean add(ItemStack stack) {
        // This merges into matching stacks from slot 0 upward, then fills empty slots. Minecraft
        // instead tries the selected slot and the off hand first, gives added stacks a pop
        // animation, and uses up a creative player's stack even when none of it fits.
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
                ItemStack s = items.get(i);
                if (pass == 0 && !s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                    int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                    s.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && s.isEmpty()) {
                    int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items.set(i, stack.copyWithCount(moved));
                    stack.shrink(moved);
                }
            }
        }
        if (stack.getCount() != before) setChanged();
        return stack.getCount() != before;
    }

    /** Adds what fits; the rest is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (ItemStack.isSameItemSameComponents(getItem(i), stack)) return true;
        }
        return false;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(items.get(i), stack)) return i;
        }
        return -1;
    }

    public void clearContent() {
        items.clear();
        equipment.clear();
    }

    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    /** Each stack's inventoryTick: the selected slot as main hand, armour and off hand by slot, others with none. */
    public void tick() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty()) s.inventoryTick(player.level(), player, i == selected ? EquipmentSlot.MAINHAND : null);
        }
        for (EquipmentSlot slot : EXTRA) {
            ItemStack s = getEquipment(slot);
            if (!s.isEmpty()) s.inventoryTick(player.level(), player, slot);
        }
    }

    public void placeItemBackInInventory(ItemStack stack, net.minecraft.util.Prediction prediction) {
        placeItemBackInInventory(stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot >= 0 && slot < getContainerSize() && getItem(slot).isEmpty()) {
            setItem(slot, stack.copy());
            stack.setCount(0);
            return true;
        }
        return add(stack);
    }

    public void removeItem(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i) == stack) {
                setItem(i, ItemStack.EMPTY);
                return;
            }
        }
    }
}
