// Stand-in for Minecraft's BrewingStandMenu: three bottles, the ingredient and the blaze powder of a stand.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

/**
 * Unlike the game's stand, its five slots take any item in any count, while the game limits bottle
 * slots to one potion and the fuel slot to blaze powder.
 */
public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container stand;

    public BrewingStandMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(5));
    }

    public BrewingStandMenu(int containerId, Inventory inventory, Container stand) {
        super(MenuType.BREWING_STAND, containerId);
        this.stand = stand;
        for (int i = 0; i < 5; i++) addSlot(new Slot(stand, i, 56 + i * 23, 51));
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** Blaze powder charges left, as the stand counts them. */
    public int getFuel() {
        return stand instanceof BrewingStandBlockEntity be ? be.fuel : 0;
    }

    public int getBrewingTicks() {
        return stand instanceof BrewingStandBlockEntity be ? be.brewTime : 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return stand.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return moveBetween(player, index, 5);
    }
}
