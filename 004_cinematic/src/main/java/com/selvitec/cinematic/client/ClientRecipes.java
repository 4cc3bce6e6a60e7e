/*
 * Keeps the crafting recipes from the latest sync in one static list: accept replaces it, match
 * scans it in sync order, all exposes it and clear empties it.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.RecipeSyncPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/** The crafting recipes the server synced, so the client can tell what a grid makes. */
public final class ClientRecipes {
    private static final List<RecipeHolder<CraftingRecipe>> RECIPES = new ArrayList<>();

    private ClientRecipes() {}

    @SuppressWarnings("unchecked")
    public static void accept(RecipeSyncPayload payload) {
        // Each sync replaces the whole list rather than adding to it.
        RECIPES.clear();
        for (RecipeHolder<?> holder : payload.recipes()) {
            // Holders of other recipe types are dropped, so the cast only meets crafting recipes.
            if (holder.value() instanceof CraftingRecipe) RECIPES.add((RecipeHolder<CraftingRecipe>) holder);
        }
    }

    /** Every synced crafting recipe, for the recipe book. */
    static List<RecipeHolder<CraftingRecipe>> all() {
        // Returns the live list, not a copy; accept and clear change what callers hold.
        return RECIPES;
    }

    public static Optional<RecipeHolder<CraftingRecipe>> match(CraftingInput input, Level level) {
        for (RecipeHolder<CraftingRecipe> holder : RECIPES) {
            // When several recipes fit, the first in sync order wins.
            if (holder.value().matches(input, level)) return Optional.of(holder);
        }
        return Optional.empty();
    }

    public static void clear() {
        RECIPES.clear();
    }
}
