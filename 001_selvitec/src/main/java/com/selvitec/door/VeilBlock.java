/*
 * One cell of a rectangular barrier wall drawn by the veil emitter: it renders nothing and
 * collides only while OPEN is false. Its block entity records the wall's corners, so a click with
 * the emitter on any cell can find the whole box. useEmitter drains energy by wall size, then
 * either removes the veil cells in the box or flips OPEN on them together. The emitter item also
 * calls useEmitter directly when used on a cell.
 */
package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One cell of a toggleable barrier. Invisible, solid only while closed, clicked
 * with the emitter to open and shut the whole wall.
 */
public class VeilBlock extends Block implements EntityBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public VeilBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(OPEN);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An open cell collides with nothing; a closed one collides as a full block.
        return state.getValue(OPEN) ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The cell draws nothing, so the wall shows itself only by blocking movement.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean wholeFrame) {
        // Pick-block on a cell gives the emitter, not the cell itself.
        return new ItemStack(SelvitecDoors.VEIL_EMITTER);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Items other than the emitter fall through to the empty-hand path.
        if (!stack.is(SelvitecDoors.VEIL_EMITTER)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // The client only reports success; all world changes happen on the server through
        // useEmitter.
        return level.isClientSide() ? InteractionResult.SUCCESS : useEmitter(stack, level, pos, player);
    }

    /** Shift-click deletes the wall, plain click opens and shuts it. */
    public InteractionResult useEmitter(ItemStack stack, Level level, BlockPos pos, Player player) {
        // The corners are read in two hops: the clicked cell gives origin, and origin's own block
        // entity gives far, so the origin cell must still be a veil for the click to do anything.
        if (!(level.getBlockEntity(pos) instanceof VeilBlockEntity be)) return InteractionResult.PASS;
        if (!(level.getBlockEntity(be.origin()) instanceof VeilBlockEntity origin)) return InteractionResult.PASS;
        BlockPos a = be.origin(), b = origin.far();
        // wallSize gives the box's cell count; e.g. a wall 4 wide and 3 high is 12 cells, which
        // costs 240 energy to remove at COST_PER_BLOCK or 60 to toggle at TOGGLE_PER_BLOCK.
        int size = VeilEmitterItem.wallSize(a, b);

        if (player != null && player.isShiftKeyDown()) {
            // Energy is taken before anything changes; if the drain fails, the wall is left as it
            // is.
            if (VeilEmitterItem.drain(stack, size * VeilEmitterItem.COST_PER_BLOCK, player))
                for (BlockPos p : BlockPos.betweenClosed(a, b))
                    if (level.getBlockState(p).is(this))
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        } else if (VeilEmitterItem.drain(stack, size * VeilEmitterItem.TOGGLE_PER_BLOCK, player)) {
            // The new state is the inverse of the clicked cell's state, written to every veil cell
            // in the box; positions that no longer hold a veil are skipped, both here and when
            // deleting.
            boolean open = !level.getBlockState(pos).getValue(OPEN);
            for (BlockPos p : BlockPos.betweenClosed(a, b)) {
                BlockState s = level.getBlockState(p);
                if (s.is(this)) level.setBlock(p, s.setValue(OPEN, open), 3);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each cell gets its own block entity; the emitter fills in its corners after placement.
        return new VeilBlockEntity(pos, state);
    }
}
