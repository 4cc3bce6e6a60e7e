// Stand-in for Minecraft's RecipeHolder: a recipe with the key it was loaded under.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Record equality here compares both id and recipe, while the game's holder compares the id alone.
 */
public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeHolder<?>> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC.map(id -> ResourceKey.create(Registries.RECIPE, id), ResourceKey::identifier), RecipeHolder::id,
            Recipe.STREAM_CODEC, RecipeHolder::value,
            RecipeHolder::new);
}
