// Stand-in for Minecraft's TradeCost: the item and count a villager trade asks for, before it becomes an ItemCost.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public record TradeCost(Item item, int count) {
    public TradeCost(ItemLike item, int count) {
        this(item.asItem(), count);
    }

    public ItemCost toItemCost() {
        return new ItemCost(item, count);
    }
}
