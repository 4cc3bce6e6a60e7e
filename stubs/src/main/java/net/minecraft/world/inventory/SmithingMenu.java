// Stand-in for Minecraft's SmithingMenu: a template, a base and an addition make the upgraded base.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends ItemCombinerMenu {
    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId, inventory, access, 3);
    }

    /** With all three in place, the base comes out carrying what it was given. */
    @Override
    public void createResult() {
        ItemStack base = inputSlots.getItem(1);
        boolean ready = !inputSlots.getItem(0).isEmpty() && !base.isEmpty() && !inputSlots.getItem(2).isEmpty();
        resultSlots.setItem(0, ready ? base.copyWithCount(1) : ItemStack.EMPTY);
    }
}
