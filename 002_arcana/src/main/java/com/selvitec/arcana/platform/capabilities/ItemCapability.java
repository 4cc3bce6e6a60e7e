/*
 * Keeps one provider per Item in a concurrent map. get looks up the stack's item and applies its
 * provider to the stack and the caller's context. It returns null when that item has no provider.
 */
package com.selvitec.arcana.platform.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item-stack capability: registered per-item providers, probed through an untyped context. */
public final class ItemCapability<H, C> {
    private final Identifier id;
    // item identity -> provider
    private final Map<Item, BiFunction<ItemStack, C, H>> providers = new ConcurrentHashMap<>();

    private ItemCapability(Identifier id) {
        this.id = id;
    }

    /**
     * The class arguments only bind H and C; they are not stored.
     */
    public static <H, C> ItemCapability<H, C> create(Identifier id, Class<H> handler, Class<C> context) {
        return new ItemCapability<>(id);
    }

    public Identifier id() {
        return id;
    }

    /**
     * A later call replaces an item's provider: after register(p1, A) then register(p2, A, B),
     * both A and B resolve to p2.
     */
    public void register(BiFunction<ItemStack, C, H> provider, Item... items) {
        for (Item item : items) {
            providers.put(item, provider);
        }
    }

    public H get(ItemStack stack, C context) {
        BiFunction<ItemStack, C, H> provider = providers.get(stack.getItem());
        // The provider's own result, which may also be null, is passed through unchanged.
        return provider == null ? null : provider.apply(stack, context);
    }
}
