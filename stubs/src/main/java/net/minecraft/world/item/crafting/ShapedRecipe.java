// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients, matched anywhere in the grid and mirrored.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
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
import java.util.Map;
import java.util.Optional;

public class ShapedRecipe implements CraftingRecipe {
    private final int width, height;
    private final List<Optional<Ingredient>> ingredients;
    private final ItemStackTemplate result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> ingredients, ItemStackTemplate result) {
        this.width = width;
        this.height = height;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    /** The JSON form: rows of key characters, the key, the result. */
    private record Raw(List<String> pattern, Map<String, Ingredient> key, ItemStackTemplate result) {
    }

    /**
     * Extra fields the game reads, such as group, category or show_notification, are ignored here.
     */
    private static final MapCodec<Raw> RAW = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Raw::pattern),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(Raw::key),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(Raw::result))
            .apply(i, Raw::new));

    public static final MapCodec<ShapedRecipe> CODEC = RAW.flatXmap(ShapedRecipe::fromRaw, recipe -> DataResult.success(recipe.toRaw()));

    /** Back to a pattern, one key letter per distinct ingredient. */
    private Raw toRaw() {
        Map<String, Ingredient> key = new java.util.LinkedHashMap<>();
        List<String> pattern = new ArrayList<>();
        for (int row = 0; row < height; row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 0; col < width; col++) {
                Optional<Ingredient> cell = ingredients.get(col + row * width);
                if (cell.isEmpty()) {
                    line.append(' ');
                    continue;
                }
                String letter = key.entrySet().stream().filter(e -> e.getValue().equals(cell.get())).map(Map.Entry::getKey)
                        .findFirst().orElse(String.valueOf((char) ('A' + key.size())));
                key.put(letter, cell.get());
                line.append(letter);
            }
            pattern.add(line.toString());
        }
        return new Raw(pattern, key, result);
    }

    private static DataResult<ShapedRecipe> fromRaw(Raw raw) {
        // Unlike the game, the pattern is not shrunk to its filled rows and columns, so a blank
        // edge row or column means it never matches a trimmed input; the game also rejects key
        // symbols unused in the pattern, an empty pattern and one larger than three by three, all
        // of which pass here.
        int height = raw.pattern().size(), width = height == 0 ? 0 : raw.pattern().get(0).length();
        List<Optional<Ingredient>> cells = new ArrayList<>();
        for (String row : raw.pattern()) {
            if (row.length() != width) return DataResult.error(() -> "Pattern rows differ in width");
            for (char c : row.toCharArray()) {
                if (c == ' ') {
                    cells.add(Optional.empty());
                    continue;
                }
                Ingredient ingredient = raw.key().get(String.valueOf(c));
                if (ingredient == null) return DataResult.error(() -> "Pattern names an undefined key " + c);
                cells.add(Optional.of(ingredient));
            }
        }
        return DataResult.success(new ShapedRecipe(width, height, cells, raw.result()));
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShapedRecipe::getWidth,
            ByteBufCodecs.VAR_INT, ShapedRecipe::getHeight,
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC).apply(ByteBufCodecs.list()), ShapedRecipe::getIngredients,
            ItemStackTemplate.STREAM_CODEC, r -> r.result,
            ShapedRecipe::new);

    public static final RecipeSerializer<ShapedRecipe> SERIALIZER = new RecipeSerializer<>(CODEC, STREAM_CODEC);

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<Optional<Ingredient>> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                Optional<Ingredient> want = ingredients.get((mirrored ? width - 1 - col : col) + row * width);
                ItemStack there = input.getItem(col, row);
                if (want.isPresent() ? !want.get().test(there) : !there.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(ingredients.stream().flatMap(Optional::stream).toList());
    }
}
