/*
 * A block with six boolean side properties, one per direction, each true when the neighbour on
 * that side is the same block. Placement computes all six through connect, and after that
 * updateShape refreshes only the side whose neighbour changed. Separate ConnectedBlock instances,
 * such as a seam next to a star core, do not join each other, because the comparison is against
 * the exact block.
 */
package com.selvitec.registry;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block that tracks, per side, whether the neighbour is the same block.
 */
public class ConnectedBlock extends Block {
    public ConnectedBlock(BlockBehaviour.Properties properties) {
        super(properties);

        // start with no side connected
        BlockState state = this.stateDefinition.any();
        // Setting each side explicitly means a block placed on its own shows no connections,
        // whatever value the property starts with.
        for (BooleanProperty prop : PipeBlock.PROPERTY_BY_DIRECTION.values()) {
            state = state.setValue(prop, false);
        }

        this.registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Reuses the vanilla pipe block's direction-to-property map, so connect and updateShape
        // must look properties up through that same map.
        builder.add((Property<?>[]) PipeBlock.PROPERTY_BY_DIRECTION.values().toArray(new BooleanProperty[0]));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return connect(defaultBlockState(), context.getClickedPos(), context.getLevel()::getBlockState);
    }

    @Override
    protected BlockState updateShape(
            BlockState state, LevelReader world, ScheduledTickAccess scheduledTickAccess, BlockPos pos, Direction direction,
            BlockPos neighborPos, BlockState neighborState, RandomSource random
    ) {
        // Only the changed side is updated: breaking a matching block above flips just the up
        // property to false.
        return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), neighborState.is(this));
    }

    /** Recomputes all six connections against the blocks that are actually there. */
    public static BlockState connect(BlockState state, BlockPos pos, Function<BlockPos, BlockState> at) {
        // States of any other block come back unchanged, so callers may pass any state.
        if (!(state.getBlock() instanceof ConnectedBlock)) {
            return state;
        }
        for (Map.Entry<Direction, BooleanProperty> entry : PipeBlock.PROPERTY_BY_DIRECTION.entrySet()) {
            state = state.setValue(entry.getValue(), at.apply(pos.relative(entry.getKey())).is(state.getBlock()));
        }
        return state;
    }
}
