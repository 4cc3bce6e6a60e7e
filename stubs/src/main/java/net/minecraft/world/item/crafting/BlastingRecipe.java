// Stand-in for Minecraft's BlastingRecipe: a cooking recipe of its station.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;

public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        super(input, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<BlastingRecipe> getSerializer() {
        return RecipeSerializers.BLASTING_RECIPE;
    }

    @Override
    public RecipeType<BlastingRecipe> getType() {
        return RecipeType.BLASTING;
    }
}
