package com.selvitec.arcana.block.itemblock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the arcane circle projector. The id is selvitec:<s>, the name uses the block's
 * description, and it stacks to 64.
 */
public class ArcaneCircleProjectorBlockItem extends BlockItem {
    public ArcaneCircleProjectorBlockItem(Block b, String s) {
        super(b, new Item.Properties()
                .useBlockDescriptionPrefix()
                .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("selvitec", s)))
                .stacksTo(64));

    }
}
