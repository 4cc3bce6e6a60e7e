// Stand-in for Minecraft's InventoryMenu: the player's own menu, numbered as the game numbers it (0 result, 1-4 grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 off hand).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        this.owner = owner;
        SimpleContainer grid = new SimpleContainer(5);
        for (int i = 0; i < 5; i++) addSlot(new Slot(grid, i, 0, 0));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Main rows and hotbar trade places; anything else goes to the main rows. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : index >= 36 && index < 45 ? moveItemStackTo(stack, 9, 36, false)
                : moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }
}
