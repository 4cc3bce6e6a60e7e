// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs, registered empty (the stand-in lists no vanilla items in them).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The nine tabs here each show an empty stack as their icon, and Minecraft's coloured blocks,
 * search, hotbar, inventory and operator tabs are not declared; Minecraft gives each tab an item
 * icon.
 */
public final class CreativeModeTabs {
    private CreativeModeTabs() {
    }

    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = tab("building_blocks");
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = tab("natural_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = tab("functional_blocks");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = tab("redstone_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = tab("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = tab("combat");
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = tab("food_and_drinks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = tab("ingredients");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = tab("spawn_eggs");

    private static ResourceKey<CreativeModeTab> tab(String name) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key,
                new CreativeModeTab(Component.translatable("itemGroup." + name), () -> ItemStack.EMPTY, (params, output) -> { }));
        return key;
    }
}
