package com.selvitec.airdrop;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The opened supply crate: its 27 slots in three rows above the player's inventory, on a 176x166 panel. */
public class SupplyCrateMenu extends AbstractContainerMenu {
    public static final int SIZE = 27;

    private final Container contents;

    /** Client side: the slots fill from the server's sync. */
    public SupplyCrateMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(SIZE));
    }

    public SupplyCrateMenu(int containerId, Inventory inventory, Container contents) {
        super(SupplyCrateBlocks.SUPPLY_CRATE_MENU, containerId);
        checkContainerSize(contents, SIZE);
        this.contents = contents;
        contents.startOpen(inventory.player);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(contents, col + row * 9, 8 + col * 18, 18 + row * 18));
        }
        // Inventory indices 9 to 35 are the main rows, 0 to 8 the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @Override
    public boolean stillValid(Player player) {
        return this.contents.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        final ItemStack stack = slot.getItem();
        final ItemStack before = stack.copy();
        // Crate slots go to the player, filling from the hotbar end; the player's go into the crate.
        if (index < SIZE) {
            if (!this.moveItemStackTo(stack, SIZE, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, 0, SIZE, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.contents.stopOpen(player);
    }
}
