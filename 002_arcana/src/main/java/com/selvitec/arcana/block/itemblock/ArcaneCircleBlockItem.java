package com.selvitec.arcana.block.itemblock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the arcane circle. The id is selvitec:<s>, the name comes from the block, and it
 * stacks to 64.
 */
public class ArcaneCircleBlockItem extends BlockItem {
    public ArcaneCircleBlockItem(Block b, String s) {
        super(b, new Item.Properties()
                .useBlockDescriptionPrefix()
                .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("selvitec", s)))
                .stacksTo(64));

    }
}
