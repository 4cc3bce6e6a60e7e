// Stand-in for Minecraft's CampfireCookingRecipe: a cooking recipe of its station.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;

public class CampfireCookingRecipe extends AbstractCookingRecipe {
    public CampfireCookingRecipe(Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        super(input, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<CampfireCookingRecipe> getSerializer() {
        return RecipeSerializers.CAMPFIRE_COOKING_RECIPE;
    }

    @Override
    public RecipeType<CampfireCookingRecipe> getType() {
        return RecipeType.CAMPFIRE_COOKING;
    }
}
