/*
 * Implements the gong's base block and its three-by-three frame. Placement is refused unless all
 * nine cells can be replaced; setPlacedBy then fills the eight cells other than the base with
 * GongPartBlock states that record the facing, the part and the height above the base. A hand
 * strike, a projectile hit and a rising redstone signal all go through ring, which on the server
 * hands the struck side to the GongBlockEntity and plays the gong sound. That block entity is
 * advanced each tick through the ticker from getTicker.
 */
package com.selvitec.creature.structure.monastery.gong;

import com.mojang.serialization.MapCodec;
import com.selvitec.registry.SelvitecSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The monastery gong: the base of a frame three blocks wide and three high (the rest are
 * {@link GongPartBlock}s). Struck by hand, by a projectile or by a redstone pulse, it rings and
 * swings.
 */
public class GongBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the codec from the properties-only constructor.
     */
    public static final MapCodec<GongBlock> CODEC = simpleCodec(GongBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /** A thin upright plate across the facing. */
    public static final VoxelShape NORTH_SOUTH_SHAPE = Block.box(0, 0, 6, 16, 16, 10);
    /**
     * The same plate turned a quarter: four pixels thick across x, used when the frame faces east
     * or west.
     */
    public static final VoxelShape EAST_WEST_SHAPE = Block.box(6, 0, 0, 10, 16, 16);

    public GongBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to north and unpowered; placement then sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    /** Faces the placer, when the whole frame has room. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The gong faces back toward the player: a player looking north places a gong facing
        // south.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos pos = context.getClickedPos();
        // All nine cells, the base included, must be replaceable; returning null cancels the
        // placement.
        for (BlockPos cell : footprint(pos, facing)) {
            if (!context.getLevel().getBlockState(cell).canBeReplaced(context)) return null;
        }
        return defaultBlockState().setValue(FACING, facing);
    }

    /** Builds the frame's other eight cells. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server writes the part blocks; clients receive them through the block updates.
        if (level.isClientSide()) return;
        Direction facing = state.getValue(FACING);
        for (int y = 0; y <= 2; y++) {
            for (GongPart part : GongPart.values()) {
                // At height 0 the centre cell is the base itself, so it is skipped, leaving 3 × 3
                // - 1 = 8 part cells.
                if (y == 0 && part == GongPart.CENTER) continue;
                BlockPos cell = partPos(pos, facing, part, y);
                level.setBlock(cell, MonasteryGongs.GONG_PART.defaultBlockState()
                        .setValue(GongPartBlock.FACING, facing)
                        .setValue(GongPartBlock.PART, part)
                        .setValue(GongPartBlock.Y_OFFSET, y), Block.UPDATE_ALL);
            }
        }
    }

    /** A part's cell; the inverse of the part's step back to its base. */
    private static BlockPos partPos(BlockPos base, Direction facing, GongPart part, int y) {
        // Left is one step clockwise of the facing and right one step counter-clockwise: for a
        // gong facing south, SIDE_LEFT is the column to the west and SIDE_RIGHT the one to the
        // east.
        BlockPos up = base.above(y);
        return switch (part) {
            case CENTER -> up;
            case SIDE_LEFT -> up.relative(facing.getClockWise());
            case SIDE_RIGHT -> up.relative(facing.getCounterClockWise());
        };
    }

    /**
     * The base comes first, as CENTER at y = 0, followed by the other eight cells row by row.
     */
    private static List<BlockPos> footprint(BlockPos base, Direction facing) {
        List<BlockPos> cells = new ArrayList<>();
        for (int y = 0; y <= 2; y++) {
            for (GongPart part : GongPart.values()) cells.add(partPos(base, facing, part, y));
        }
        return cells;
    }

    /** Rings the gong from the side it was struck on. */
    private static void ring(Level level, BlockPos pos, Direction side) {
        // Only the server changes the block entity and plays the sound; with a null player,
        // playSound reaches every nearby client, the striker included.
        if (level.isClientSide()) return;
        // Without a gong block entity at pos, nothing happens.
        if (level.getBlockEntity(pos) instanceof GongBlockEntity gong) {
            gong.onHit(side);
            // A volume of 2 carries farther than a default sound; a pitch of 1 leaves it
            // unchanged.
            level.playSound(null, pos, SelvitecSounds.BLOCK_GONG, SoundSource.BLOCKS, 2F, 1F);
        }
    }

    /**
     * The struck face comes from the hit result, just as for a hand strike.
     */
    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        ring(level, hit.getBlockPos(), hit.getDirection());
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        ring(level, pos, hit.getDirection());
        // SUCCESS is returned on both sides, so the client swings the hand even though only the
        // server rings.
        return InteractionResult.SUCCESS;
    }

    /** A rising redstone signal strikes it from the front. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
        // POWERED holds the last signal seen, so only a change is handled: off to on rings and
        // stores the flag, on to off only clears it, and a steady signal rings once.
        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(POWERED)) {
            // A redstone strike counts as a hit on the front, the FACING side.
            if (powered) ring(level, pos, state.getValue(FACING));
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        // North or south selects the plate lying along x; east or west selects the one lying along
        // z.
        return facing == Direction.NORTH || facing == Direction.SOUTH ? NORTH_SOUTH_SHAPE : EAST_WEST_SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The swinging plate is drawn by its block entity renderer.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GongBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper gives a ticker only when the asked type is the gong's block entity
        // type.
        return createTickerHelper(type, MonasteryGongs.GONG_BLOCK_ENTITY, GongBlockEntity::tick);
    }
}
