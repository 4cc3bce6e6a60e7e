package com.selvitec.door;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One cell of an oversized door. The whole assembly's runtime state lives on the {@code col == 0,
 * row == 0} "origin" cell's block entity; every cell is an ordinary block in the world.
 * Breaking any part breaks the whole door.
 */
public class BigDoorBlock extends HorizontalDirectionalBlock implements EntityBlock, KindedDoor {
    /**
     * Grid positions run 0..4, so a kind may be at most 5 cells wide and 5 tall; key() relies on
     * the same bound of 5.
     */
    public static final IntegerProperty COL = IntegerProperty.create("col", 0, 4);
    public static final IntegerProperty ROW = IntegerProperty.create("row", 0, 4);
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** Door hangs from the ceiling; only flat-mounted kinds are placed this way. */
    public static final BooleanProperty CEILING = BooleanProperty.create("ceiling");

    private final BigDoorKind big;
    /**
     * Cell shapes by key(), filled once in the constructor and only read after that.
     */
    private final Map<Integer, VoxelShape> shapes = new HashMap<>();

    public BigDoorBlock(BigDoorKind big, BlockBehaviour.Properties properties) {
        super(properties);
        this.big = big;
        registerDefaultState(stateDefinition.any()
            .setValue(FACING, Direction.NORTH).setValue(OPEN, false).setValue(POWERED, false)
            .setValue(COL, 0).setValue(ROW, 0).setValue(CEILING, false));

        // Precompute every cell's shape for each facing, open state and mount.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (int col = 0; col < big.width(); col++) {
                for (int row = 0; row < big.height(); row++) {
                    for (int open = 0; open < 2; open++) {
                        AABB box = open == 1
                            ? big.movement().openBox(col, row, big.width(), big.height())
                            : big.movement().closedBox(col, row, big.width(), big.height());
                        // A ceiling-hung door's cells are the mirrored slices: unit y becomes 1 − y.
                        for (int ceiling = 0; ceiling < 2; ceiling++) {
                            // A null box means an empty cell and stays null for both mounts.
                            AABB b = box == null || ceiling == 0
                                ? box
                                : new AABB(box.minX, 1 - box.maxY, box.minZ, box.maxX, 1 - box.minY, box.maxZ);
                            shapes.put(key(facing, col, row, open == 1, ceiling == 1), b == null
                                ? Shapes.empty()
                                : SelvitecDoorBlock.shape(b, facing, DoorHingeSide.LEFT));
                        }
                    }
                }
            }
        }
    }

    /**
     * Packs facing (0..3), col, row, open and ceiling into one int, unique while col and row stay
     * below 5, 400 keys in all. For example, 2D value 2, col 1, row 3, open, floor gives
     * (((2·5+1)·5+3)·2+1)·2+0 = 234.
     */
    private static int key(Direction facing, int col, int row, boolean open, boolean ceiling) {
        return (((facing.get2DDataValue() * 5 + col) * 5 + row) * 2 + (open ? 1 : 0)) * 2 + (ceiling ? 1 : 0);
    }

    public BigDoorKind big() {
        return big;
    }

    @Override
    public SelvitecDoorKind kind() {
        return big.base();
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(properties -> new BigDoorBlock(big, properties));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, COL, ROW, CEILING);
    }

    /**
     * Which way "row + 1" points from the origin: along the facing for a flat-mounted kind,
     * upward for a wall-mounted one.
     */
    private Direction rowDirection(Direction facing) {
        return big.flat() ? facing : Direction.UP;
    }

    /** The world cell holding grid position {@code (col, row)} when the origin sits at {@code origin}. */
    public BlockPos cell(BlockPos origin, Direction facing, int col, int row) {
        // Columns run toward the facing's clockwise side, and rows then step along rowDirection;
        // origin() must undo exactly these two steps.
        return origin.relative(facing.getClockWise(), col).relative(rowDirection(facing), row);
    }

    /** Inverse of {@link #cell}: the origin pos, read off any cell's properties. */
    public BlockPos origin(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        return pos.relative(facing.getCounterClockWise(), state.getValue(COL))
            .relative(rowDirection(facing).getOpposite(), state.getValue(ROW));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        BlockPos origin = context.getClickedPos();
        Level level = context.getLevel();
        for (int col = 0; col < big.width(); col++) {
            for (int row = 0; row < big.height(); row++) {
                BlockPos p = cell(origin, facing, col, row);
                // Every cell must lie below the build limit and be replaceable. Returning null
                // cancels the placement, so a partial door is never started.
                if (p.getY() >= level.getMaxY() || !level.getBlockState(p).canBeReplaced(context)) {
                    return null;
                }
            }
        }
        // Hang from the ceiling when the player clicked a ceiling's underside, or the upper half
        // of a side face.
        boolean ceiling = big.flat() && (context.getClickedFace() == Direction.DOWN
            || context.getClickedFace() != Direction.UP
                && context.getClickLocation().y - origin.getY() > 0.5);
        // && binds tighter than ||, so a click on a ceiling always hangs the door, and a side-face
        // click hangs it when it lands above mid-height, such as y 64.7 on a cell at 64. COL and
        // ROW stay 0, so the clicked cell becomes the origin.
        return defaultBlockState().setValue(FACING, facing).setValue(CEILING, ceiling);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The clicked cell already became the origin; the rest mirror it.
        Direction facing = state.getValue(FACING);
        for (int col = 0; col < big.width(); col++) {
            for (int row = 0; row < big.height(); row++) {
                // Each other cell copies the origin's state with its own COL/ROW, so facing,
                // mount, open and powered match across the grid.
                if (col != 0 || row != 0) {
                    level.setBlock(cell(pos, facing, col, row),
                        state.setValue(COL, col).setValue(ROW, row), Block.UPDATE_ALL);
                }
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        Direction facing = state.getValue(FACING);
        int col = state.getValue(COL);
        int row = state.getValue(ROW);

        // Adjacent cell along either axis, if any. The neighbour must match the facing too, so
        // cells of two perpendicular doors never count as partners.
        int dc = direction == facing.getClockWise() ? 1 : direction == facing.getCounterClockWise() ? -1 : 0;
        Direction up = rowDirection(facing);
        int dr = direction == up ? 1 : direction == up.getOpposite() ? -1 : 0;
        // Only neighbours in the door's own plane count; for a wall door that leaves out the faces
        // in front and behind.
        if (dc == 0 && dr == 0) {
            return state;
        }
        int nc = col + dc;
        int nr = row + dr;
        // Edge cells have no partner beyond the grid, so nothing outside it is checked.
        if (nc < 0 || nr < 0 || nc >= big.width() || nr >= big.height()) {
            return state;
        }
        boolean partner = neighbour.is(this) && neighbour.getValue(FACING) == facing
            && neighbour.getValue(COL) == nc && neighbour.getValue(ROW) == nr;
        // Copying the partner's OPEN spreads a change from cell to cell. Returning air cascades
        // the same way, so one missing cell clears the whole grid.
        return partner
            ? state.setValue(OPEN, neighbour.getValue(OPEN))
            : Blocks.AIR.defaultBlockState(); // a cell that lost its partner breaks too
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // States with COL/ROW beyond this kind's size have no entry and get an empty shape.
        return shapes.getOrDefault(key(state.getValue(FACING), state.getValue(COL), state.getValue(ROW),
            state.getValue(OPEN), state.getValue(CEILING)), Shapes.empty());
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Pathfinding never routes through the door, open or closed.
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        RedstoneMode mode = big.base().redstone();
        if (mode == RedstoneMode.REDSTONE_ONLY) {
            return InteractionResult.PASS;
        }
        if (level.getBlockEntity(origin(pos, state)) instanceof SelvitecDoorBlockEntity door) {
            // REDSTONE_LOCK blocks hand use only while the door is powered.
            if (mode == RedstoneMode.REDSTONE_LOCK && door.powered()) {
                return InteractionResult.PASS;
            }
            // The new target is the opposite of where the phase is heading, with opening or open
            // counting as open. With no block entity at the origin, the click is still consumed.
            door.setTargetOpen(!door.phase().opensOrOpen());
        }
        return InteractionResult.SUCCESS;
    }

    /** A signal at any cell of the door powers the whole door. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, Orientation orientation, boolean movedByPiston) {
        if (level.isClientSide()) {
            return;
        }
        BlockPos origin = origin(pos, state);
        if (!(level.getBlockEntity(origin) instanceof SelvitecDoorBlockEntity door)) {
            return;
        }
        Direction facing = state.getValue(FACING);
        boolean powered = false;
        // Power is read over the whole grid from the origin, not just the changed cell, and the
        // scan stops at the first powered cell.
        for (int col = 0; col < big.width() && !powered; col++) {
            for (int row = 0; row < big.height() && !powered; row++) {
                powered = level.hasNeighborSignal(cell(origin, facing, col, row));
            }
        }
        // Acting only on a change keeps repeated updates at the same power from retriggering
        // motion. HAND_ONLY doors still record power but don't move on it.
        if (powered != door.powered()) {
            door.setPowered(powered);
            if (big.base().redstone() != RedstoneMode.HAND_ONLY) {
                door.setTargetOpen(powered);
            }
        }
    }

    /**
     * When a non-origin cell is broken without drops (creative, or without the right tool), the
     * origin is removed here as well, silently, so the door drops nothing.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        boolean origin = state.getValue(COL) == 0 && state.getValue(ROW) == 0;
        if (!level.isClientSide() && !origin && (player.preventsBlockDrops() || !player.hasCorrectToolForDrops(state))) {
            BlockPos originPos = origin(pos, state);
            // Only if the origin still belongs to this door.
            if (level.getBlockState(originPos).is(this)) {
                // The origin is cleared with drops suppressed before the rest of the grid falls
                // away through updateShape.
                level.setBlock(originPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                // block break particles and sound
                level.levelEvent(player, 2001, originPos, Block.getId(state));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The origin cell alone owns the shared state.
        return state.getValue(COL) == 0 && state.getValue(ROW) == 0
            ? new SelvitecDoorBlockEntity(pos, state)
            : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Non-origin cells have no block entity, so only the origin ticks, and only for this door
        // block entity type.
        return type == SelvitecDoors.DOOR_BLOCK_ENTITY && state.getValue(COL) == 0 && state.getValue(ROW) == 0
            ? (lvl, pos, st, be) -> SelvitecDoorBlockEntity.tick(lvl, pos, st, (SelvitecDoorBlockEntity) be)
            : null;
    }
}
