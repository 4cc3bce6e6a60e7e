// Stand-in for Minecraft's EnchantmentMenu: an item and lapis, three offers costing levels, and the enchanting itself.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Unlike the game's enchanting table, offers here always cost one, two and three levels whatever
 * the bookshelves, and enchanting only sets the glint override instead of adding real
 * enchantments, so a book stays a book.
 */
public class EnchantmentMenu extends AbstractContainerMenu {
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override public void setChanged() {
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    /** The level cost of each offer; 0 where nothing is offered. */
    public final int[] costs = new int[3];

    public EnchantmentMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ENCHANTMENT, containerId);
        this.access = access;
        addSlot(new Slot(enchantSlots, 0, 15, 47) {
            @Override public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(enchantSlots, 1, 35, 47) {
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(Items.LAPIS_LAZULI); }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** An item that is not yet enchanted gets three offers, one, two and three levels deep. */
    @Override
    public void slotsChanged(Container container) {
        ItemStack item = enchantSlots.getItem(0);
        boolean open = !item.isEmpty() && !item.has(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        for (int i = 0; i < 3; i++) costs[i] = open ? i + 1 : 0;
    }

    /** The chosen offer: paid in levels and lapis, the item comes out enchanted. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= 3 || costs[id] <= 0) return false;
        ItemStack item = enchantSlots.getItem(0), lapis = enchantSlots.getItem(1);
        boolean creative = player.isCreative();
        if (!creative && (player.experienceLevel < costs[id] || lapis.getCount() < id + 1)) return false;
        ItemStack enchanted = item.copy();
        enchanted.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        player.onEnchantmentPerformed(enchanted, id + 1);
        if (!creative) enchantSlots.removeItem(1, id + 1);
        enchantSlots.setItem(0, enchanted);
        return true;
    }

    /**
     * Always true, where the game checks that the player is still near an enchanting table.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return moveBetween(player, index, 2);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < 2; i++) {
            ItemStack left = enchantSlots.removeItemNoUpdate(i);
            if (!left.isEmpty()) player.getInventory().placeItemBackInInventory(left);
        }
    }
}
