// Stand-in for Minecraft's WallBlock: a wall post that connects to its neighbours.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class WallBlock extends Block {
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public WallBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's WallBlock also has north, east, south and west side properties; this stub
        // has only these two.
        builder.add(UP, WATERLOGGED);
    }
}
