/*
 * Defines the block for the borrowed authority circle. It hands the id
 * "arcane_circle_borrowed_authority" to the single-use circle base class, and pairs the block with
 * BorrowedAuthorityArcaneCircleTileEntity, both as the reported class and as the instance built
 * for each position and state.
 */
package com.selvitec.arcana.block.spells.mystic;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.mystic.BorrowedAuthorityArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class BorrowedAuthorityArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<BorrowedAuthorityArcaneCircleTileEntity> {

    public BorrowedAuthorityArcaneCircle(){
        super("arcane_circle_borrowed_authority");
    }

    @Override
    public Class<BorrowedAuthorityArcaneCircleTileEntity> getTileEntityClass() {
        // Names the same type that newBlockEntity constructs and that the generic argument
        // declares.
        return BorrowedAuthorityArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable BorrowedAuthorityArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new BorrowedAuthorityArcaneCircleTileEntity(blockPos, blockState);
    }
}
