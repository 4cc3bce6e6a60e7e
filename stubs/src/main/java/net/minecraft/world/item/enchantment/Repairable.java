// Stand-in for Minecraft's Repairable: which items repair an item in an anvil (a tag of them here).
package net.minecraft.world.item.enchantment;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Repairable(TagKey<Item> items) {
    public boolean isValidRepairItem(ItemStack stack) {
        return stack.is(items);
    }
}
