/*
 * Supplies the shared constructor and item factory for the mod's blocks, so a subclass only passes
 * its properties and name.
 */
package com.selvitec.arcana.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Base block whose registry id is selvitec:<name>. The item made by createItemBlock uses the same
 * name.
 */
public class BlockBase extends Block {

    /**
     * Kept after construction because createItemBlock reuses it for the item's registry id.
     */
    protected String name;

    public BlockBase(BlockBehaviour.Properties p, String name){
        // The id is attached to the properties before the Block constructor receives them.
        super(p.setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("selvitec", name))));
        this.name = name;
    }

    /**
     * Adds no properties; subclasses with state, such as a burn age, override it.
     */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder){
        pBuilder.add();
    }

    /**
     * The item stacks to 64 and takes its display name from the block's description key.
     */
    public BlockItem createItemBlock() {
        return new BlockItem(
                this,
                new Item.Properties()
                        .useBlockDescriptionPrefix()
                        .setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("selvitec", name)))
                        .stacksTo(64)
        );
    }
}
