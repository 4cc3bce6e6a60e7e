/*
 * Defines the block for the chalice of dawn circle. It passes "arcane_circle_chalice_of_dawn" to
 * the single-use circle base and ties the block to ChaliceOfDawnArcaneCircleTileEntity, which it
 * reports as its class and builds for each position and state.
 */
package com.selvitec.arcana.block.spells.mystic;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.mystic.ChaliceOfDawnArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ChaliceOfDawnArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ChaliceOfDawnArcaneCircleTileEntity> {

    public ChaliceOfDawnArcaneCircle(){
        super("arcane_circle_chalice_of_dawn");
    }

    @Override
    public Class<ChaliceOfDawnArcaneCircleTileEntity> getTileEntityClass() {
        // Kept in step with the type that newBlockEntity instantiates.
        return ChaliceOfDawnArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ChaliceOfDawnArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ChaliceOfDawnArcaneCircleTileEntity(blockPos, blockState);
    }
}
