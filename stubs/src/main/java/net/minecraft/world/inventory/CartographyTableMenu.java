// Stand-in for Minecraft's CartographyTableMenu: a map with paper, an empty map or a pane gives the larger, copied or locked map.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CartographyTableMenu extends ItemCombinerMenu {
    public CartographyTableMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public CartographyTableMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CARTOGRAPHY_TABLE, containerId, inventory, access, 2);
    }

    @Override
    public void createResult() {
        ItemStack map = inputSlots.getItem(0), addition = inputSlots.getItem(1);
        if (!map.is(Items.FILLED_MAP) || addition.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        // An empty map copies the map; paper or a pane changes it in place.
        resultSlots.setItem(0, map.copyWithCount(addition.is(Items.MAP) ? 2 : 1));
    }
}
