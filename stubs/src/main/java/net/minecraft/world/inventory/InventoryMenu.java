// Stand-in for Minecraft's InventoryMenu: the player's own menu, numbered as the game numbers it (0 result, 1-4 grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 off hand).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.ArrayList;
import java.util.List;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    private final Player owner;
    /** The 2x2 crafting grid (slots 1-4): each change finds its recipe again. */
    private final SimpleContainer craftSlots = new SimpleContainer(4) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        this.owner = owner;
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                stack.onCraftedBy(player, stack.getCount());
                takeCrafted(player);
            }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        // Armour slots here take any item, where Minecraft's take only what can be worn in that
        // slot.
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
        // Unlike Minecraft, wearable items are not sent to the armour slots first, and a crafted
        // result fills from slot 9 up rather than from slot 44 down.
        boolean moved = index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : index >= 36 && index < 45 ? moveItemStackTo(stack, 9, 36, false)
                : moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (index == 0) slot.onTake(player, before);
        return before;
    }

    /** On the server, the result slot shows what the grid's recipe makes, or nothing. */
    @Override
    public void slotsChanged(Container container) {
        if (container == craftSlots && owner.level() instanceof ServerLevel level) {
            CraftingInput input = craftInput().input();
            resultSlots.setItem(0, level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                    .map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY));
        }
    }

    private CraftingInput.Positioned craftInput() {
        List<ItemStack> grid = new ArrayList<>();
        for (int i = 0; i < 4; i++) grid.add(craftSlots.getItem(i));
        return CraftingInput.ofPositioned(2, 2, grid);
    }

    /** The result was taken: one of each grid item is used up, and what the recipe leaves stays in its cell or goes to the player. */
    private void takeCrafted(Player player) {
        CraftingInput.Positioned positioned = craftInput();
        CraftingInput input = positioned.input();
        NonNullList<ItemStack> remaining = owner.level() instanceof ServerLevel level
                ? level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level).map(recipe -> recipe.value().getRemainingItems(input)).orElse(null)
                : null;
        for (int i = 0; i < input.size(); i++) {
            int cell = positioned.left() + i % input.width() + (positioned.top() + i / input.width()) * 2;
            craftSlots.removeItem(cell, 1);
            ItemStack left = remaining == null ? ItemStack.EMPTY : remaining.get(i);
            if (left.isEmpty()) continue;
            // A leftover that matches its cell's item goes to the inventory here; Minecraft's
            // result slot adds it to that stack instead.
            if (craftSlots.getItem(cell).isEmpty()) craftSlots.setItem(cell, left);
            else if (!player.getInventory().add(left)) player.drop(left, false);
        }
    }
}
