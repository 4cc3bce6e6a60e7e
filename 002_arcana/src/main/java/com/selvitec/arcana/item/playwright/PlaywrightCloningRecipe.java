package com.selvitec.arcana.item.playwright;

import com.selvitec.arcana.ArcanaRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Copies a fiction: one playwright that holds a fiction plus one or more blank playwright quills
 * in the crafting grid give the fiction once more for every blank quill (the original comes back
 * with them). Anything else in the grid, or a second fiction, and it does not match.
 */
public class PlaywrightCloningRecipe extends CustomRecipe {

    public PlaywrightCloningRecipe() {
    }

    /** The fiction in the grid and the number of blank quills, or null when the grid does not fit. */
    private static Match match(CraftingInput input) {
        ItemStack fiction = ItemStack.EMPTY;
        int blanks = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (!(stack.getItem() instanceof Playwright)) {
                return null;
            }
            if (Playwright.isFiction(stack)) {
                if (!fiction.isEmpty()) {
                    return null;
                }
                fiction = stack;
            } else {
                blanks++;
            }
        }
        return fiction.isEmpty() || blanks == 0 ? null : new Match(fiction, blanks);
    }

    private record Match(ItemStack fiction, int blanks) {
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return match(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        Match m = match(input);
        if (m == null) {
            return ItemStack.EMPTY;
        }
        return m.fiction().copyWithCount(m.blanks() + 1);
    }

    public RecipeSerializer<PlaywrightCloningRecipe> getSerializer() {
        return ArcanaRecipes.PLAYWRIGHT_CLONING_RECIPE.get();
    }
}
