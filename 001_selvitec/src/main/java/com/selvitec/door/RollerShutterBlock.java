/*
 * Models a shutter built from stacked panels: a vertically contiguous run of this block with one
 * facing forms a column, found by walking up with top and down with panels. Placement and shape
 * updates copy OPEN between vertical neighbours in a column so the panels agree. On the server,
 * redstone changes write the power, duration and target into the block entity of the column's top
 * panel. That block entity's ticker drives the opening, and a closed panel is a thin slab while an
 * open one has no shape.
 */
package com.selvitec.door;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Rolling shutter.
 *
 * <p>A column of panels with the same facing forms one shutter. When any panel
 * of the column receives redstone power, the door opens over 10 ticks per panel.
 *
 * <p>The block entity of the TOP panel of the column owns the state.
 */
public class RollerShutterBlock extends HorizontalDirectionalBlock implements EntityBlock, KindedDoor {

    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /** One closed panel. */
    public static final AABB PANEL = new AABB(0, 0, 6.5 / 16, 1, 1, 9.5 / 16);
    /**
     * Opening time grows with column height: neighborChanged multiplies this by the panel count,
     * so a three-panel column gets 30 ticks.
     */
    public static final int TICKS_PER_PANEL = 10;

    private final SelvitecDoorKind kind;

    public RollerShutterBlock(SelvitecDoorKind kind, BlockBehaviour.Properties props) {
        super(props);
        this.kind = kind;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(OPEN, false).setValue(POWERED, false));
    }

    @Override
    public SelvitecDoorKind kind() { return kind; }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(properties -> new RollerShutterBlock(kind, properties));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OPEN, POWERED);
    }

    // -- column topology --------------------------------------------------

    private boolean column(BlockState state, Direction facing) {
        // Two panels share a column only if both are this exact block and have the same facing, so
        // a shutter with another facing stacked on top stops the walk.
        return state.is(this) && state.getValue(FACING) == facing;
    }

    /** The top panel of this door's roller tube. */
    public BlockPos top(BlockGetter level, BlockPos pos, Direction facing) {
        // Climbs while the block above still belongs to the column, so the result is the highest
        // panel; a lone panel returns its own position.
        BlockPos p = pos;
        while (column(level.getBlockState(p.above()), facing)) p = p.above();
        return p;
    }

    /** Total panel count given the top panel position. */
    public int panels(BlockGetter level, BlockPos top, Direction facing) {
        // Starts at 1 for the top panel itself and counts downwards until the column ends; if top
        // is not really the top, the panels above it are missed.
        int n = 1;
        BlockPos p = top.below();
        while (column(level.getBlockState(p), facing)) { n++; p = p.below(); }
        return n;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction facing = ctx.getHorizontalDirection();
        BlockState base = defaultBlockState().setValue(FACING, facing);
        // join an existing column so the new panel matches its open state
        for (BlockPos n : new BlockPos[]{ctx.getClickedPos().above(), ctx.getClickedPos().below()}) {
            // The panel above is checked first, so if the neighbours above and below disagree, the
            // new panel takes the upper one's OPEN value.
            BlockState other = ctx.getLevel().getBlockState(n);
            if (column(other, facing)) return base.setValue(OPEN, other.getValue(OPEN));
        }
        return base;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction dir, BlockPos nbrPos,
                                     BlockState nbrState, RandomSource rand) {
        // Only vertical neighbours in the same column count; copying their OPEN lets a change on
        // one panel spread along the column as shape updates move up and down.
        if (dir.getAxis() == Direction.Axis.Y && column(nbrState, state.getValue(FACING)))
            return state.setValue(OPEN, nbrState.getValue(OPEN));
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An open shutter has an empty shape, so it neither collides nor shows an outline; a
        // closed one uses PANEL rotated to its facing by the shared door helper.
        if (state.getValue(OPEN)) return Shapes.empty();
        return SelvitecDoorBlock.shape(PANEL, state.getValue(FACING), DoorHingeSide.LEFT);
    }

    // -- behaviour --------------------------------------------------------

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block fromBlock,
                                   Orientation orient, boolean movedByPiston) {
        if (level.isClientSide()) return;
        Direction facing = state.getValue(FACING);
        // Whichever panel hears the change, the work goes to the top panel's block entity, which
        // owns the column's state; if there is none, the update is ignored.
        BlockPos top = top(level, pos, facing);
        if (!(level.getBlockEntity(top) instanceof SelvitecDoorBlockEntity be)) return;

        int count = panels(level, top, facing);
        boolean powered = false;
        // Checks the panels from the top down and stops at the first with a neighbour signal, so
        // one powered panel anywhere powers the whole column.
        for (int i = 0; i < count && !powered; i++) powered = level.hasNeighborSignal(top.below(i));
        // Reacts only when the power changes, so repeated updates at the same power leave a
        // running animation alone; the duration is 10 ticks per panel either way, e.g. 40 ticks
        // for four panels.
        if (powered != be.powered()) {
            be.setPowered(powered);
            be.setOpeningTicks(TICKS_PER_PANEL * count);
            be.setTargetOpen(powered);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SelvitecDoorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The ticker is offered only for the shared door block entity type; other types get null
        // and are not ticked.
        return type == SelvitecDoors.DOOR_BLOCK_ENTITY
                ? (lvl, pos, st, be) -> SelvitecDoorBlockEntity.tick(lvl, pos, st, (SelvitecDoorBlockEntity) be) : null;
    }
}
