// Stand-in for Minecraft's RecipeManager: every recipe read from data/<namespace>/recipe/, looked up by type and input.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class RecipeManager implements RecipeAccess {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    /** Reads every recipe file; a file that does not parse is reported and left out, as the game does. */
    public void load(ResourceManager resources) {
        recipes.clear();
        // The game bootstraps its items before any data loads; here that is the Items class's own init.
        java.util.Objects.requireNonNull(net.minecraft.world.item.Items.AIR);
        FileToIdConverter files = FileToIdConverter.json("recipe");
        files.listMatchingResources(resources).forEach((file, resource) -> {
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, files.fileToId(file));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                Recipe.CODEC.parse(JsonOps.INSTANCE, json)
                        .ifSuccess(recipe -> recipes.put(key, new RecipeHolder<>(key, recipe)))
                        .ifError(error -> System.err.println("Couldn't parse recipe " + key.identifier() + ": " + error.message()));
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't read recipe " + key.identifier() + ": " + e);
            }
        });
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) found.add((RecipeHolder<T>) holder);
        }
        return found;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return input.isEmpty() ? Optional.empty() : getRecipesFor(type, input, level).stream().findFirst();
    }

    /** The input items of the station's recipes. */
    @Override
    public RecipePropertySet propertySet(ResourceKey<RecipePropertySet> key) {
        // Only the four cooking sets are built from recipes; any other key, including the game's
        // smithing sets, finds no recipes here and gives an empty set.
        RecipeType<?> type = key == RecipePropertySet.FURNACE_INPUT ? RecipeType.SMELTING
                : key == RecipePropertySet.SMOKER_INPUT ? RecipeType.SMOKING
                : key == RecipePropertySet.BLAST_FURNACE_INPUT ? RecipeType.BLASTING
                : key == RecipePropertySet.CAMPFIRE_INPUT ? RecipeType.CAMPFIRE_COOKING : null;
        Set<Item> items = new HashSet<>();
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() != type) continue;
            for (Ingredient ingredient : holder.value().placementInfo().ingredients()) ingredient.items().forEach(h -> items.add(h.value()));
        }
        return new RecipePropertySet(items);
    }
}
