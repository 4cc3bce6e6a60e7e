/*
 * Block behaviour for boundary arcane circles, built on the single-use circle block. On the
 * server, a right click defers to the parent's consume-and-drop path when the tile has cloth, and
 * otherwise toggles the boundary for that player. A comparator reads 1 while the tile should
 * perform its barrier, and the ticker forwards each tick to the boundary tile.
 */
package com.selvitec.arcana.block.spells;

import com.selvitec.arcana.tile.boundary.BoundaryArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public abstract class BoundaryBlockTileEntity<T extends BoundaryArcaneCircleTileEntity> extends SingleUseArcaneCircleBlockTileEntity<T> {

    public BoundaryBlockTileEntity(String name) {
        super(name);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level worldIn, BlockPos pos, Player playerIn, BlockHitResult hit) {
        if (!worldIn.isClientSide()) {
            if (getTileEntity(worldIn, pos) instanceof BoundaryArcaneCircleTileEntity mte) {
                // With cloth, the parent's handling applies and toggle is skipped, so a clothed
                // circle never toggles.
                if (mte.hasCloth()) return super.useWithoutItem(state, worldIn, pos, playerIn, hit);
                mte.toggle(playerIn);
            }
        }

        // SUCCESS is returned on both sides, including when the tile is missing or of another
        // type.
        return InteractionResult.SUCCESS;
    }

    public boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    /**
     * Comparator strength is only ever 0 or 1. It is 1 while shouldIPerformBarrier is true, and 0
     * otherwise or when the block entity at pos is absent or not a boundary tile.
     */
    protected int getAnalogOutputSignal(BlockState blockState, Level worldIn, BlockPos pos, Direction direction) {
        BlockEntity te = worldIn.getBlockEntity(pos);
        if (te instanceof BoundaryArcaneCircleTileEntity) {
            return ((BoundaryArcaneCircleTileEntity) te).shouldIPerformBarrier() ? 1 : 0;
        } else return 0;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The same lambda is returned for every level and type, client or server. The instanceof
        // check ignores other block entities, and the tile is passed both as receiver and as
        // argument to its tick.
        return (tickLevel, tickPos, tickState, tile) -> {
            if (tile instanceof BoundaryArcaneCircleTileEntity) ((BoundaryArcaneCircleTileEntity) tile).tick(tickLevel, tickPos, tickState, (BoundaryArcaneCircleTileEntity) tile);
        };
    }
}
