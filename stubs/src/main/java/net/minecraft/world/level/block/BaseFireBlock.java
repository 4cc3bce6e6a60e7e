// Stand-in for Minecraft's BaseFireBlock: fire, which burns what stands in it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseFireBlock extends Block {
    public BaseFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
