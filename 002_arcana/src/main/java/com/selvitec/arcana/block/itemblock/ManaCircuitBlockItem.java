package com.selvitec.arcana.block.itemblock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the mana circuit. The id is selvitec:<s>, the name is taken from the block, and it
 * stacks to 64.
 */
public class ManaCircuitBlockItem extends BlockItem {
    public ManaCircuitBlockItem(Block b, String s) {
        super(b, new Item.Properties()
                .useBlockDescriptionPrefix()
                .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("selvitec", s)))
                .stacksTo(64));

    }
}
