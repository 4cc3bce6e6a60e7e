// Stand-in for Minecraft's AbstractFurnaceBlockEntity: input, fuel and output; fuel burns down and cooks the input by the station's recipes.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Optional;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_INPUT = 0, SLOT_FUEL = 1, SLOT_RESULT = 2;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;
    public int litTimeRemaining;
    public int litTotalTime;
    public int cookingTimer;
    public int cookingTotalTime;
    /** Experience earned by the cooks since someone last took from the output. */
    private float storedExperience;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                         RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state, 3);
        this.recipeType = recipeType;
    }

    /** The output takes nothing, the fuel slot only fuel. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == SLOT_INPUT || slot == SLOT_FUEL && stack.has(DataComponents.COOKING_FUEL);
    }

    private boolean isLit() {
        return litTimeRemaining > 0;
    }

    @SuppressWarnings("unchecked")
    private Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe(ServerLevel level) {
        return level.recipeAccess().getRecipeFor((RecipeType<AbstractCookingRecipe>) recipeType, new SingleRecipeInput(items.get(SLOT_INPUT)), level);
    }

    private boolean canBurn(ItemStack result) {
        ItemStack out = items.get(SLOT_RESULT);
        return !result.isEmpty() && (out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= out.getMaxStackSize());
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        if (wasLit) furnace.litTimeRemaining--;
        var recipe = furnace.recipe(level);
        ItemStack result = recipe.map(r -> r.value().assemble(new SingleRecipeInput(furnace.items.get(SLOT_INPUT)))).orElse(ItemStack.EMPTY);
        boolean canBurn = furnace.canBurn(result);
        ItemStack fuel = furnace.items.get(SLOT_FUEL);
        if (!furnace.isLit() && canBurn && fuel.has(DataComponents.COOKING_FUEL)) {
            furnace.litTotalTime = furnace.litTimeRemaining = fuel.get(DataComponents.COOKING_FUEL);
            fuel.shrink(1);
            // Minecraft's furnace puts the fuel's crafting remainder here, such as the empty
            // bucket from lava; this stub leaves the slot empty.
            if (fuel.isEmpty()) furnace.items.set(SLOT_FUEL, ItemStack.EMPTY);
        }
        if (furnace.isLit() && canBurn) {
            furnace.cookingTotalTime = recipe.get().value().cookingTime();
            if (++furnace.cookingTimer >= furnace.cookingTotalTime) {
                furnace.cookingTimer = 0;
                ItemStack out = furnace.items.get(SLOT_RESULT);
                if (out.isEmpty()) furnace.items.set(SLOT_RESULT, result.copy());
                else out.grow(result.getCount());
                furnace.items.get(SLOT_INPUT).shrink(1);
                furnace.storedExperience += recipe.get().value().experience();
            }
        } else {
            // Minecraft's furnace resets progress to 0 when it is lit, or has fuel and input, but
            // cannot cook, and falls by 2 only otherwise; this stub always takes 2 off.
            furnace.cookingTimer = Math.max(0, furnace.cookingTimer - 2);
        }
        if (wasLit != furnace.isLit()) {
            level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit()), Block.UPDATE_ALL);
        }
        furnace.setChanged();
    }

    /** Pays out the experience of what was cooked to whoever takes from the output. */
    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        // Minecraft's furnace rounds the fraction up by chance and unlocks the cooked recipes for
        // the player; this stub keeps the fraction and unlocks nothing.
        int whole = (int) storedExperience;
        storedExperience -= whole;
        player.giveExperiencePoints(whole);
    }
}
