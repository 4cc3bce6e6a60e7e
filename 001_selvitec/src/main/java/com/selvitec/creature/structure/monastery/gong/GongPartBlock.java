package com.selvitec.creature.structure.monastery.gong;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A part of the gong's footprint around and above the base gong block. Hits,
 * interactions and breaking are forwarded to the base, which is found from
 * {@link #PART}, {@link #FACING} and {@link #Y_OFFSET}.
 */
public class GongPartBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<GongPartBlock> CODEC = simpleCodec(GongPartBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * With FACING, decides the sideways step to the base. CENTER has none, and only SIDE_LEFT and
     * SIDE_RIGHT move sideways.
     */
    public static final EnumProperty<GongPart> PART = EnumProperty.create("gong_part", GongPart.class);
    /** Height of this cell above the base gong block (0-2). */
    public static final IntegerProperty Y_OFFSET = IntegerProperty.create("y_offset", 0, 2);

    public GongPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(POWERED, false)
                .setValue(PART, GongPart.CENTER)
                .setValue(Y_OFFSET, 0)
        );
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED, PART, Y_OFFSET);
    }

    /**
     * Forward a projectile hit to the base gong block, with the hit result moved onto
     * the base position.
     */
    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        BlockPos basePos = this.getBasePos(state, hit.getBlockPos());
        BlockState baseState = level.getBlockState(basePos);
        // A hit on a part whose base is not a gong is dropped.
        if (baseState.getBlock() instanceof GongBlock gong) {
            gong.onProjectileHit(level, baseState, shifted(hit, basePos), projectile);
        }
    }

    /**
     * Forward an empty-hand interaction to the base gong block, with the hit result
     * moved onto the base position. Falls back to {@code super} if the base is not a gong.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos basePos = this.getBasePos(state, pos);
        BlockState baseState = level.getBlockState(basePos);
        if (baseState.getBlock() instanceof GongBlock gong) {
            // The base receives basePos and a hit moved onto it, so it handles the use as if
            // clicked directly.
            return gong.useWithoutItem(baseState, level, basePos, player, shifted(hit, basePos));
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    /**
     * Moves the hit point by the same offset as the block. For example, a part at (10, 65, 4) hit
     * at (10.5, 65.2, 4.9) with base (10, 64, 4) gives (10.5, 64.2, 4.9). Face and inside flag are
     * kept.
     */
    private static BlockHitResult shifted(BlockHitResult hit, BlockPos basePos) {
        BlockPos originalPos = hit.getBlockPos();
        return new BlockHitResult(
                hit.getLocation().add(
                        basePos.getX() - originalPos.getX(),
                        basePos.getY() - originalPos.getY(),
                        basePos.getZ() - originalPos.getZ()
                ),
                hit.getDirection(),
                basePos,
                hit.isInside()
        );
    }

    /** Breaking a part also destroys the base gong block, with drops unless the player is in creative. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos basePos = this.getBasePos(state, pos);
        BlockState baseState = level.getBlockState(basePos);
        // Only a real gong base is destroyed, with drops outside creative, so the gong drops through the base.
        if (baseState.is(MonasteryGongs.GONG)) {
            level.destroyBlock(basePos, !player.isCreative(), player);
            level.levelEvent(player, LevelEvent.PARTICLES_DESTROY_BLOCK, basePos, Block.getId(state));
        }
        // Still runs for this part's own break handling.
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Disappear whenever the base block isn't there (broken, replaced, etc.). */
    @Override
    protected BlockState updateShape(
            BlockState state, LevelReader level, ScheduledTickAccess scheduledTickAccess,
            BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos,
            BlockState neighbourState, RandomSource random) {
        BlockPos basePos = this.getBasePos(state, pos);
        // Checked on every neighbour update. A part turning to air updates its neighbours, so
        // parts not touching the base, such as y_offset 2, are removed in turn.
        if (!level.getBlockState(basePos).is(MonasteryGongs.GONG)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, directionToNeighbour, neighbourPos, neighbourState, random);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision and outline depend only on the FACING axis and reuse the base gong's shapes.
        return shapeOf(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeOf(state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Same item as the base gong block. */
    @Override
    public Item asItem() {
        // Pick-block on any part gives the gong item.
        return MonasteryGongs.GONG_ITEM;
    }

    private static VoxelShape shapeOf(BlockState state) {
        Direction facing = state.getValue(FACING);
        return (facing == Direction.NORTH || facing == Direction.SOUTH) ? GongBlock.NORTH_SOUTH_SHAPE : GongBlock.EAST_WEST_SHAPE;
    }

    // Mobs never path through the gong's footprint.
    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        return false;
    }

    /** The base block this part belongs to, derived from its offset and facing. */
    private BlockPos getBasePos(BlockState state, BlockPos pos) {
        // Drop by Y_OFFSET, then step sideways for side parts. For example, a SIDE_LEFT part
        // facing NORTH at (0, 66, 0) with offset 2 goes to (0, 64, 0), then west to (-1, 64, 0).
        // SIDE_RIGHT would step east instead.
        BlockPos basePos = pos.below(state.getValue(Y_OFFSET));
        if (state.getValue(PART) == GongPart.SIDE_LEFT) {
            basePos = basePos.relative(state.getValue(FACING).getCounterClockWise());
        } else if (state.getValue(PART) == GongPart.SIDE_RIGHT) {
            basePos = basePos.relative(state.getValue(FACING).getClockWise());
        }
        return basePos;
    }
}
