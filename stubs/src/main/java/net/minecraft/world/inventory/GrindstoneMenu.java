// Stand-in for Minecraft's GrindstoneMenu: takes enchantments off, and joins two of the same damaged item.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class GrindstoneMenu extends ItemCombinerMenu {
    public GrindstoneMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public GrindstoneMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.GRINDSTONE, containerId, inventory, access, 2);
    }

    @Override
    public void createResult() {
        ItemStack first = inputSlots.getItem(0), second = inputSlots.getItem(1);
        ItemStack base = first.isEmpty() ? second : first;
        if (base.isEmpty() || !first.isEmpty() && !second.isEmpty() && !ItemStack.isSameItem(first, second)) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = base.copyWithCount(1);
        // Enchantments stay on here; Minecraft's grindstone strips all of them but curses.
        result.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        if (!first.isEmpty() && !second.isEmpty() && first.isDamageableItem()) {
            // Minecraft adds a further 5% of the max damage to the joined durability; this stub
            // does not.
            int left = first.getMaxDamage() - first.getDamageValue() + first.getMaxDamage() - second.getDamageValue();
            result.setDamageValue(Math.max(0, first.getMaxDamage() - left));
        }
        resultSlots.setItem(0, result);
    }
}
