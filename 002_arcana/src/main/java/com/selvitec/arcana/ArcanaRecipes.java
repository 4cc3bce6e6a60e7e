package com.selvitec.arcana;

import com.selvitec.arcana.item.playwright.PlaywrightCloningRecipe;
import com.selvitec.arcana.platform.registry.DeferredRegister;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * Registers recipe serializers under the "selvitec" namespace; the cloning serializer's name is given
 * inline below rather than taken from ArcanaRegistry, so renaming a field there never changes it.
 */
public class ArcanaRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "selvitec");
    // The cloning recipe carries no data, so encoding writes nothing and decoding builds a fresh instance
    public static final Supplier<RecipeSerializer<PlaywrightCloningRecipe>>
            PLAYWRIGHT_CLONING_RECIPE = RECIPE_SERIALIZERS.register("playwright_bookcloning", () -> new RecipeSerializer<>(
            MapCodec.unit(PlaywrightCloningRecipe::new), StreamCodec.of((RegistryFriendlyByteBuf output, PlaywrightCloningRecipe recipe) -> {}, (RegistryFriendlyByteBuf input) -> new PlaywrightCloningRecipe()))
    );
}
