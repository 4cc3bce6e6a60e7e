// Stand-in for Minecraft's LadderBlock: a thin block on the face of another, facing away from it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends Block {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public LadderBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Uses only a side face that was clicked and checks no support, whereas Minecraft also
        // tries the directions the player looks toward and needs a sturdy face behind.
        return face.getAxis().isHorizontal() ? defaultBlockState().setValue(FACING, face) : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Three pixels thick against the block behind.
        return switch (state.getValue(FACING)) {
            case SOUTH -> Shapes.box(0, 0, 0, 1, 1, 0.1875);
            case WEST -> Shapes.box(0.8125, 0, 0, 1, 1, 1);
            case EAST -> Shapes.box(0, 0, 0, 0.1875, 1, 1);
            default -> Shapes.box(0, 0, 0.8125, 1, 1, 1);
        };
    }
}
