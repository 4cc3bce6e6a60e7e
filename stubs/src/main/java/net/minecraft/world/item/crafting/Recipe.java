// Stand-in for Minecraft's Recipe: what a station makes from its input; read from JSON by its serializer's "type".
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    /** A recipe's JSON: {"type": serializer id, ...the serializer's fields}. */
    Codec<Recipe<?>> CODEC = Identifier.CODEC.dispatch("type",
            recipe -> BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer()),
            id -> RecipeSerializers.byId(id).codec());

    /** The serializer's id, then the recipe in that serializer's form. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer()));
                ((StreamCodec) recipe.getSerializer().streamCodec()).encode(buf, recipe);
            },
            buf -> RecipeSerializers.byId(Identifier.STREAM_CODEC.decode(buf)).streamCodec().decode(buf));

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    default PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    default boolean isSpecial() {
        return false;
    }
}
