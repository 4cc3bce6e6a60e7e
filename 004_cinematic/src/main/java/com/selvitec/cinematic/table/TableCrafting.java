package com.selvitec.cinematic.table;

import com.selvitec.cinematic.ClientBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * What a table's grid makes, read the way the player on {@code side} sees it. The server asks its
 * own recipes; the client asks the recipes the server synced, through {@link ClientBridge}.
 */
public final class TableCrafting {
    private TableCrafting() {}

    /**
     * A matched recipe: its result, and where the trimmed input sits in the player's view of the
     * grid, so that leftovers go back to the cells they came from.
     */
    public record Match(RecipeHolder<CraftingRecipe> recipe, CraftingInput input, int left, int top,
                        ItemStack result) {
        /** The world cell of one input position. */
        int cell(Direction side, int index) {
            return TableGrid.worldIndex(side, top + index / input.width(), left + index % input.width());
        }
    }

    public static Optional<Match> match(Level level, List<ItemStack> items, Direction side) {
        List<ItemStack> view = new ArrayList<>(9);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) view.add(items.get(TableGrid.worldIndex(side, row, col)));
        }
        CraftingInput.Positioned positioned = CraftingInput.ofPositioned(3, 3, view);
        CraftingInput input = positioned.input();
        if (input.isEmpty()) return Optional.empty();
        Optional<RecipeHolder<CraftingRecipe>> recipe = level instanceof ServerLevel server
                ? server.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, server)
                : ClientBridge.clientRecipe.apply(input, level);
        return recipe.map(holder -> new Match(holder, input, positioned.left(), positioned.top(),
                holder.value().assemble(input)))
                .filter(match -> !match.result().isEmpty());
    }
}
