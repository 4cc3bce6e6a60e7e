package com.selvitec.creature.gemback;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The gem-studded rock a gemback carries, placeable as a block.
 */
public class GembackBlock extends Block {
    public GembackBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
