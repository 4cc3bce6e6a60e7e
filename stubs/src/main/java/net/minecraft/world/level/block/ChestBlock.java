// Stand-in for Minecraft's ChestBlock: a chest.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ChestBlock extends Block {
    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
