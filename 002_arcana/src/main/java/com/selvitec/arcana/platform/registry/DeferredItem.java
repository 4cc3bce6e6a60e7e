package com.selvitec.arcana.platform.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * A {@link DeferredHolder} for an item that is also an {@link ItemLike}.
 */
public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> implements ItemLike {

    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    /**
     * Goes through get(), so this throws until the item is bound.
     */
    @Override
    public Item asItem() {
        return get().asItem();
    }
}
