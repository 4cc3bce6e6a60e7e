package com.selvitec.arcana.platform.client.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;

/** Registry of client item extensions keyed by item. */
public final class ClientItemExtensions {
    /**
     * A concurrent map, so registration and lookup can run on different threads.
     */
    private static final Map<Item, IClientItemExtensions> BY_ITEM = new ConcurrentHashMap<>();

    private ClientItemExtensions() {
    }

    public static void register(IClientItemExtensions extensions, Item... items) {
        // A later registration for the same item replaces the earlier one. With no items, nothing
        // changes.
        for (Item item : items) BY_ITEM.put(item, extensions);
    }

    /** Null when the item has no registered extensions. */
    public static IClientItemExtensions get(Item item) {
        return BY_ITEM.get(item);
    }
}
