// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result over a time, with experience.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's cooking recipe, this one keeps no recipe group or recipe book category.
 */
public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient input;
    private final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public interface Factory<T extends AbstractCookingRecipe> {
        T create(Ingredient input, ItemStackTemplate result, float experience, int cookingTime);
    }

    /** The JSON form {"ingredient", "result", "experience", "cookingtime"} and its network form. */
    static <T extends AbstractCookingRecipe> RecipeSerializer<T> serializer(Factory<T> factory, int defaultTime) {
        // The game's JSON form also reads optional group and category keys, which this stub
        // ignores.
        return new RecipeSerializer<>(RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(AbstractCookingRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(AbstractCookingRecipe::result),
                Codec.FLOAT.optionalFieldOf("experience", 0f).forGetter(AbstractCookingRecipe::experience),
                Codec.INT.optionalFieldOf("cookingtime", defaultTime).forGetter(AbstractCookingRecipe::cookingTime))
                .apply(i, factory::create)),
                StreamCodec.composite(
                        Ingredient.CONTENTS_STREAM_CODEC, AbstractCookingRecipe::input,
                        ItemStackTemplate.STREAM_CODEC, AbstractCookingRecipe::result,
                        ByteBufCodecs.FLOAT, AbstractCookingRecipe::experience,
                        ByteBufCodecs.VAR_INT, AbstractCookingRecipe::cookingTime,
                        factory::create));
    }

    public Ingredient input() {
        return input;
    }

    public ItemStackTemplate result() {
        return result;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.create();
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(java.util.List.of(input));
    }
}
