// Stand-in for Minecraft's CraftingRecipe: a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    /** What stays in the grid after crafting: each used item's crafting remainder, if it has one. */
    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack used = input.getItem(i);
            net.minecraft.world.item.ItemStackTemplate left = used.isEmpty() ? null : used.getItem().getCraftingRemainder(used);
            if (left != null) remaining.set(i, left.create());
        }
        return remaining;
    }
}
