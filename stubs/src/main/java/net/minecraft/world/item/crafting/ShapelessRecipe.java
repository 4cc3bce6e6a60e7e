// Stand-in for Minecraft's ShapelessRecipe: a set of ingredients in any cells of the grid.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class ShapelessRecipe implements CraftingRecipe {
    private final ItemStackTemplate result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(ItemStackTemplate result, List<Ingredient> ingredients) {
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    /**
     * The list may have any length here, while the game's codec requires one to nine ingredients;
     * group and category fields are ignored.
     */
    public static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(r -> r.result),
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(r -> r.ingredients))
            .apply(i, ShapelessRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.composite(
            ItemStackTemplate.STREAM_CODEC, r -> r.result,
            Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), r -> r.ingredients,
            ShapelessRecipe::new);

    public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new RecipeSerializer<>(CODEC, STREAM_CODEC);

    /** Every item is claimed by one ingredient, and every ingredient by one item. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) items.add(input.getItem(i));
        if (items.size() != ingredients.size()) return false;
        return assign(items, new boolean[ingredients.size()], 0);
    }

    private boolean assign(List<ItemStack> items, boolean[] used, int next) {
        if (next == items.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (used[i] || !ingredients.get(i).test(items.get(next))) continue;
            used[i] = true;
            if (assign(items, used, next + 1)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapelessRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(ingredients);
    }
}
