// Stand-in for Minecraft's ItemCost: what a trader asks for, an item and count, with components it must carry.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentExactPredicate;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Holder<Item> item, int count, DataComponentExactPredicate components, ItemStack itemStack) {
    public ItemCost(Holder<Item> item, int count, DataComponentExactPredicate components) {
        this(item, count, components, makeStack(item, count, components));
    }

    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count, DataComponentExactPredicate.EMPTY);
    }

    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    @SuppressWarnings("unchecked")
    private static ItemStack makeStack(Holder<Item> item, int count, DataComponentExactPredicate components) {
        ItemStack stack = new ItemStack(item, count);
        components.asMap().forEach((type, value) -> stack.set((DataComponentType<Object>) type, value));
        return stack;
    }

    /** Whether the stack is this item with the required components (the count is not checked). */
    public boolean test(ItemStack stack) {
        return stack.is(item) && components.test(stack);
    }
}
