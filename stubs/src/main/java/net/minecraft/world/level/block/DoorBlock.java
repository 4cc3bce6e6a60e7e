// Stand-in for Minecraft's DoorBlock: a two-block door with a hinge side, opened by hand (if its set allows) or by redstone.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    private final BlockSetType type;

    public DoorBlock(BlockSetType type, Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    public BlockSetType type() {
        return type;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, FACING, OPEN, HINGE, POWERED);
    }

    public boolean isOpen(BlockState state) {
        return state.getValue(OPEN);
    }

    /** The lower half goes where clicked, facing the way the placer looks, if the block above is free too. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        if (!level.getBlockState(pos.above()).canBeReplaced()) return null;
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
        // The hinge is always left here, whereas Minecraft picks the hinge side from the
        // neighbouring doors and blocks and from where the click landed.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection()).setValue(HINGE, DoorHingeSide.LEFT)
                .setValue(POWERED, powered).setValue(OPEN, powered).setValue(HALF, DoubleBlockHalf.LOWER);
    }

    /** Places the upper half over the lower one. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), UPDATE_ALL);
    }

    /** Breaking either half takes the other with it. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos other = pos.relative(state.getValue(HALF).getDirectionToOther());
        // Clears the other half directly, whereas Minecraft leaves that to the shape update and
        // only guards the lower half's drop for creative players or the wrong tool.
        if (level.getBlockState(other).is(this)) level.setBlock(other, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** A half whose partner is gone goes too; one whose partner changed takes its open, hinge and power. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                     BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        DoubleBlockHalf half = state.getValue(HALF);
        // Watches only the partner half, whereas Minecraft also removes a lower half that loses
        // the block holding it up.
        if (direction != half.getDirectionToOther()) return state;
        if (!neighborState.is(this) || neighborState.getValue(HALF) == half) return Blocks.AIR.defaultBlockState();
        return state.setValue(FACING, neighborState.getValue(FACING)).setValue(OPEN, neighborState.getValue(OPEN))
                .setValue(HINGE, neighborState.getValue(HINGE)).setValue(POWERED, neighborState.getValue(POWERED));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Three pixels thick, against the face it faces; open, against the hinge side instead.
        Direction facing = state.getValue(FACING);
        Direction side = state.getValue(OPEN)
                ? (state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise())
                : facing;
        return switch (side) {
            case SOUTH -> Shapes.box(0, 0, 0, 1, 1, 0.1875);
            case WEST -> Shapes.box(0.8125, 0, 0, 1, 1, 1);
            case EAST -> Shapes.box(0, 0, 0, 0.1875, 1, 1);
            default -> Shapes.box(0, 0, 0.8125, 1, 1, 1);
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        // Plays no sound and sends no game event, unlike Minecraft's door.
        setOpen(player, level, state, pos, !isOpen(state));
        return InteractionResult.SUCCESS;
    }

    /** Opens or closes both halves. */
    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.is(this) || isOpen(state) == open) return;
        level.setBlock(pos, state.setValue(OPEN, open), UPDATE_CLIENTS);
        BlockPos other = pos.relative(state.getValue(HALF).getDirectionToOther());
        BlockState otherState = level.getBlockState(other);
        if (otherState.is(this)) level.setBlock(other, otherState.setValue(OPEN, open), UPDATE_CLIENTS);
    }

    /** Power at either half opens the door, losing it closes the door. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
        BlockPos other = pos.relative(state.getValue(HALF).getDirectionToOther());
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(other);
        if (!defaultBlockState().is(neighborBlock) && powered != state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, powered).setValue(OPEN, powered), UPDATE_CLIENTS);
        }
    }
}
