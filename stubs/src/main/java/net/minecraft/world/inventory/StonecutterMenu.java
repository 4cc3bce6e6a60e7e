// Stand-in for Minecraft's StonecutterMenu: the stonecutting recipes for the input, one of them chosen for the result.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;

import java.util.ArrayList;
import java.util.List;

public class StonecutterMenu extends ItemCombinerMenu {
    private final List<RecipeHolder<StonecutterRecipe>> recipes = new ArrayList<>();
    private int selected = -1;

    public StonecutterMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public StonecutterMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.STONECUTTER, containerId, inventory, access, 1);
    }

    public int getSelectedRecipeIndex() {
        return selected;
    }

    public int getNumberOfVisibleRecipes() {
        return recipes.size();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= recipes.size()) return false;
        selected = id;
        createResult();
        return true;
    }

    @Override
    public void slotsChanged(Container container) {
        if (container != inputSlots) return;
        // Recipes and the choice reset on any input change, even a change of count alone;
        // Minecraft's stonecutter resets them only when the item itself changes.
        recipes.clear();
        selected = -1;
        ItemStack input = inputSlots.getItem(0);
        if (!input.isEmpty() && player.level().recipeAccess() instanceof RecipeManager manager) {
            recipes.addAll(manager.getRecipesFor(RecipeType.STONECUTTING, new SingleRecipeInput(input), player.level()));
        }
        createResult();
    }

    @Override
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        resultSlots.setItem(0, selected >= 0 && selected < recipes.size() && !input.isEmpty()
                ? recipes.get(selected).value().assemble(new SingleRecipeInput(input)) : ItemStack.EMPTY);
    }

    @Override
    protected void takeResult(Player taker, ItemStack stack) {
        inputSlots.removeItem(0, 1);
    }
}
