// Stand-in for Minecraft's AnvilMenu: names and joins two items of a kind for a cost in levels.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's anvil, it repairs only with a second item of the same kind, adds no 12%
 * durability bonus, merges no enchantments, charges no prior-work penalty and never damages the
 * anvil.
 */
public class AnvilMenu extends ItemCombinerMenu {
    private String itemName;
    private int cost;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access, 2);
    }

    public int getCost() {
        return cost;
    }

    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }

    /** The first item, renamed and with the second's durability added when both are the same damageable item. */
    @Override
    public void createResult() {
        ItemStack first = inputSlots.getItem(0), second = inputSlots.getItem(1);
        cost = 0;
        if (first.isEmpty()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = first.copyWithCount(1);
        if (!second.isEmpty()) {
            if (!ItemStack.isSameItem(first, second) || !first.isDamageableItem()) {
                resultSlots.setItem(0, ItemStack.EMPTY);
                return;
            }
            int repaired = first.getMaxDamage() - first.getDamageValue() + first.getMaxDamage() - second.getDamageValue();
            result.setDamageValue(Math.max(0, first.getMaxDamage() - repaired));
            cost += 2;
        }
        if (itemName != null && !itemName.isBlank() && !itemName.equals(first.getHoverName().getString())) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            cost += 1;
        }
        resultSlots.setItem(0, cost > 0 ? result : ItemStack.EMPTY);
    }

    @Override
    protected boolean mayPickupResult(Player taker) {
        return taker.isCreative() || taker.experienceLevel >= cost && cost > 0;
    }

    @Override
    protected void takeResult(Player taker, ItemStack stack) {
        if (!taker.isCreative()) taker.giveExperienceLevels(-cost);
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.removeItem(1, 1);
        cost = 0;
    }
}
