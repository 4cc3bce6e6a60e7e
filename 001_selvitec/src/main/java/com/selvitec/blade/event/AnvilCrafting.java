package com.selvitec.blade.event;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.util.AdvancementHelper;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Anvil reforging: a material carrying an {@link AnvilCraftingRecipe}
 * turns a matching base item into the recipe's result.
 */
public final class AnvilCrafting {

    private AnvilCrafting() {}

    /** Anvil result for a base/material pair with its level cost and material count. */
    public record Outcome(ItemStack output, int cost, int materialCost) {}

    /**
     * Returns the reforge outcome for the pair, or null when either slot is
     * empty or no recipe on the material matches the base.
     */
    public static Outcome update(ItemStack base, ItemStack material, HolderLookup.Provider registries) {
        // An empty slot on either side means no reforge.
        if (base.isEmpty() || material.isEmpty()) return null;
        AnvilCraftingRecipe recipe = AnvilCraftingRecipe.getRecipe(material);
        if (recipe == null) return null;
        // The material's own enchantments are the minimum levels the base must have.
        if (!recipe.matches(base, AnvilCraftingRecipe.requiredEnchantments(material))) return null;
        // Costs the recipe's level in levels and consumes exactly one material.
        return new Outcome(recipe.getResult(base, registries), recipe.level(), 1);
    }

    /**
     * Grants the reforge advancement criterion when the material's recipe
     * matches the base.
     */
    public static void onRepair(ServerPlayer player, ItemStack base, ItemStack material) {
        AnvilCraftingRecipe recipe = AnvilCraftingRecipe.getRecipe(material);
        // Repeats the match from update, so only a real reforge grants the criterion and other
        // anvil uses do not.
        if (recipe == null || !recipe.matches(base, AnvilCraftingRecipe.requiredEnchantments(material))) return;
        AdvancementHelper.grantCriterion(player, REFORGE);
    }

    static final Identifier REFORGE =
            SelvitecMaxMod.id("tips/reforge");
}
