// Stand-in for Minecraft's TallGrassBlock: tall grass.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TallGrassBlock extends Block {
    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
