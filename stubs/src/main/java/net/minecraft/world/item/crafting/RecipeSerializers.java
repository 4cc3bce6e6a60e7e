// Stand-in for the game's recipe serializers: each kind of recipe registered under its JSON type.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class RecipeSerializers {
    private RecipeSerializers() {
    }

    /**
     * Only these seven kinds are registered, so JSON of any other game type, such as special
     * crafting or smithing, makes byId throw and load leaves that file out.
     */
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", ShapedRecipe.SERIALIZER);
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", ShapelessRecipe.SERIALIZER);
    public static final RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", AbstractCookingRecipe.serializer(SmeltingRecipe::new, 200));
    public static final RecipeSerializer<BlastingRecipe> BLASTING_RECIPE = register("blasting", AbstractCookingRecipe.serializer(BlastingRecipe::new, 100));
    public static final RecipeSerializer<SmokingRecipe> SMOKING_RECIPE = register("smoking", AbstractCookingRecipe.serializer(SmokingRecipe::new, 100));
    public static final RecipeSerializer<CampfireCookingRecipe> CAMPFIRE_COOKING_RECIPE = register("campfire_cooking", AbstractCookingRecipe.serializer(CampfireCookingRecipe::new, 100));
    public static final RecipeSerializer<StonecutterRecipe> STONECUTTER = register("stonecutting", StonecutterRecipe.SERIALIZER);

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, RecipeSerializer<T> serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace(name), serializer);
    }

    /** The serializer registered under an id; the game's own are registered first. */
    static RecipeSerializer<?> byId(Identifier id) {
        RecipeSerializer<?> found = BuiltInRegistries.RECIPE_SERIALIZER.getValue(id);
        if (found == null) throw new IllegalArgumentException("Unknown recipe type " + id);
        return found;
    }
}
