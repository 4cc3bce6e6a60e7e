// Stand-in for Minecraft's CampfireBlockEntity: four cooking spots that cook by the campfire recipes.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's campfire, this stub saves and loads neither its items nor its cooking times,
 * and offers no method that places food.
 */
public class CampfireBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);
    public final int[] cookingProgress = new int[4];
    public final int[] cookingTime = new int[4];

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.CAMPFIRE, pos, state);
    }

    public NonNullList<ItemStack> getItems() {
        return items;
    }

    /** Each spot cooks for its time, then the cooked item drops out of the fire. */
    public static void cookTick(ServerLevel level, BlockPos pos, BlockState state, CampfireBlockEntity fire) {
        for (int i = 0; i < fire.items.size(); i++) {
            ItemStack stack = fire.items.get(i);
            if (stack.isEmpty() || ++fire.cookingProgress[i] < fire.cookingTime[i]) continue;
            SingleRecipeInput input = new SingleRecipeInput(stack);
            ItemStack cooked = level.recipeAccess().getRecipeFor(RecipeType.CAMPFIRE_COOKING, input, level)
                    .map(r -> r.value().assemble(input)).orElse(stack);
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, cooked);
            fire.items.set(i, ItemStack.EMPTY);
            fire.cookingProgress[i] = 0;
            fire.setChanged();
        }
    }
}
