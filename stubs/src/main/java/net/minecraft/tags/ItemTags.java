// Stand-in for Minecraft's ItemTags: tags of items; members come from data tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public interface ItemTags {
    TagKey<Item> SWORDS = create("swords");
    TagKey<Item> AXES = create("axes");
    TagKey<Item> PICKAXES = create("pickaxes");
    TagKey<Item> SHOVELS = create("shovels");
    TagKey<Item> HOES = create("hoes");
    TagKey<Item> PLANKS = create("planks");
    TagKey<Item> BOOKSHELF_BOOKS = create("bookshelf_books");
    TagKey<Item> BEACON_PAYMENT_ITEMS = create("beacon_payment_items");
    TagKey<Item> WOODEN_TOOL_MATERIALS = create("wooden_tool_materials");
    TagKey<Item> STONE_TOOL_MATERIALS = create("stone_tool_materials");
    TagKey<Item> COPPER_TOOL_MATERIALS = create("copper_tool_materials");
    TagKey<Item> IRON_TOOL_MATERIALS = create("iron_tool_materials");
    TagKey<Item> GOLD_TOOL_MATERIALS = create("gold_tool_materials");
    TagKey<Item> DIAMOND_TOOL_MATERIALS = create("diamond_tool_materials");
    TagKey<Item> NETHERITE_TOOL_MATERIALS = create("netherite_tool_materials");
    TagKey<Item> REPAIRS_IRON_ARMOR = create("repairs_iron_armor");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
