// Stand-in for Minecraft's CrafterMenu: the crafter's nine grid slots over its block entity.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's crafter menu, it has no result preview and no way to disable grid slots.
 */
public class CrafterMenu extends AbstractContainerMenu {
    private final Container grid;

    public CrafterMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(9));
    }

    public CrafterMenu(int containerId, Inventory inventory, Container grid) {
        super(MenuType.CRAFTER_3x3, containerId);
        this.grid = grid;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(grid, col + row * 3, 26 + col * 18, 17 + row * 18));
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    public Container getContainer() {
        return grid;
    }

    @Override
    public boolean stillValid(Player player) {
        return grid.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return moveBetween(player, index, 9);
    }
}
