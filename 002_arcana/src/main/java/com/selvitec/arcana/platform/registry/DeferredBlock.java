package com.selvitec.arcana.platform.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/**
 * A {@link DeferredHolder} for a block that is also an {@link ItemLike} for the block's
 * item, resolved from the bound block at call time.
 */
public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> implements ItemLike {

    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }

    /**
     * Resolves through get(), so this throws until the block is bound. It is never cached.
     */
    @Override
    public Item asItem() {
        return get().asItem();
    }
}
