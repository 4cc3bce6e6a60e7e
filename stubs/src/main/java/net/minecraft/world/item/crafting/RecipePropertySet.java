// Stand-in for Minecraft's RecipePropertySet: the items some station's recipes accept as input.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.Set;

public final class RecipePropertySet {
    /**
     * Only the four cooking keys exist here; the game also defines smithing base, addition and
     * template sets.
     */
    public static final ResourceKey<RecipePropertySet> FURNACE_INPUT = key("furnace_input");
    public static final ResourceKey<RecipePropertySet> BLAST_FURNACE_INPUT = key("blast_furnace_input");
    public static final ResourceKey<RecipePropertySet> SMOKER_INPUT = key("smoker_input");
    public static final ResourceKey<RecipePropertySet> CAMPFIRE_INPUT = key("campfire_input");
    public static final RecipePropertySet EMPTY = new RecipePropertySet(Set.of());

    private final Set<Item> items;

    RecipePropertySet(Set<Item> items) {
        this.items = items;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ResourceKey<RecipePropertySet> key(String name) {
        return (ResourceKey) ResourceKey.create((ResourceKey) ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe_property_set")),
                Identifier.withDefaultNamespace(name));
    }

    public boolean test(ItemStack stack) {
        return items.contains(stack.getItem());
    }
}
