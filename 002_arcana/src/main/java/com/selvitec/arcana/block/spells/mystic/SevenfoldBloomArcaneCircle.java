/*
 * Defines the block for the sevenfold bloom circle. It hands "arcane_circle_sevenfold_bloom" to
 * the single-use circle base and couples the block to SevenfoldBloomArcaneCircleTileEntity, which
 * it reports as its class and builds for each position and state.
 */
package com.selvitec.arcana.block.spells.mystic;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.mystic.SevenfoldBloomArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class SevenfoldBloomArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<SevenfoldBloomArcaneCircleTileEntity> {

    public SevenfoldBloomArcaneCircle(){
        super("arcane_circle_sevenfold_bloom");
    }

    @Override
    public Class<SevenfoldBloomArcaneCircleTileEntity> getTileEntityClass() {
        // Same type as the generic argument and the instance made in newBlockEntity.
        return SevenfoldBloomArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable SevenfoldBloomArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new SevenfoldBloomArcaneCircleTileEntity(blockPos, blockState);
    }
}
