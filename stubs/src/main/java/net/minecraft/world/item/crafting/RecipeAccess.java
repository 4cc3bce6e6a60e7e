// Stand-in for Minecraft's RecipeAccess: what either side may ask of the recipes.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public interface RecipeAccess {
    RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key);
}
