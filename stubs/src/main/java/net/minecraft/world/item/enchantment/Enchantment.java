// Stand-in for Minecraft's Enchantment: a data-driven enchantment with its items, levels and description.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    /** An enchantment as data gives its description's translation key and its highest level; it fits any item. */
    public static final com.mojang.serialization.Codec<Enchantment> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            com.mojang.serialization.Codec.STRING.fieldOf("description").forGetter(e -> e.description().getString()),
            com.mojang.serialization.Codec.INT.fieldOf("max_level").forGetter(Enchantment::getMaxLevel))
            .apply(i, (description, max) -> new Enchantment(Component.translatable(description), max, null, null)));

    private final Component description;
    private final int maxLevel;
    private final HolderSet<Item> supportedItems;
    private final HolderSet<Item> primaryItems;

    public Enchantment(Component description, int maxLevel, HolderSet<Item> supportedItems, HolderSet<Item> primaryItems) {
        this.description = description;
        this.maxLevel = maxLevel;
        this.supportedItems = supportedItems;
        this.primaryItems = primaryItems;
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return supportedItems == null || supportedItems.contains(stack.getItemHolder());
    }

    /** Whether the enchanting table may offer it for the item. */
    public boolean isPrimaryItem(ItemStack stack) {
        return isSupportedItem(stack) && (primaryItems == null || primaryItems.contains(stack.getItemHolder()));
    }

    public boolean canEnchant(ItemStack stack) {
        return isSupportedItem(stack);
    }
}
