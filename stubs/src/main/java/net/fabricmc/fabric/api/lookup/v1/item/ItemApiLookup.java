// Stand-in for Fabric's ItemApiLookup: finds an API object (e.g. a fluid storage) for an item stack.
package net.fabricmc.fabric.api.lookup.v1.item;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemApiLookup<A, C> {
    @FunctionalInterface
    public interface ItemApiProvider<A, C> {
        A find(ItemStack stack, C context);
    }

    private final Identifier id;
    private final Map<Item, List<ItemApiProvider<A, C>>> byItem = new IdentityHashMap<>();

    private ItemApiLookup(Identifier id) {
        this.id = id;
    }

    /**
     * Each call makes a new, empty lookup and ignores both classes, unlike Fabric, which gives one
     * shared lookup per id.
     */
    public static <A, C> ItemApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        return new ItemApiLookup<>(id);
    }

    public Identifier getId() {
        return id;
    }

    /** The first non-null object the providers of the stack's item give, or null. */
    public A find(ItemStack stack, C context) {
        for (ItemApiProvider<A, C> provider : byItem.getOrDefault(stack.getItem(), List.of())) {
            A found = provider.find(stack, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void registerForItems(ItemApiProvider<A, C> provider, ItemLike... items) {
        for (ItemLike item : items) {
            byItem.computeIfAbsent(item.asItem(), i -> new ArrayList<>()).add(provider);
        }
    }
}
