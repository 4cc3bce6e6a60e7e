// Stand-in for Minecraft's SmokingRecipe: a cooking recipe of its station.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;

public class SmokingRecipe extends AbstractCookingRecipe {
    public SmokingRecipe(Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        super(input, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<SmokingRecipe> getSerializer() {
        return RecipeSerializers.SMOKING_RECIPE;
    }

    @Override
    public RecipeType<SmokingRecipe> getType() {
        return RecipeType.SMOKING;
    }
}
