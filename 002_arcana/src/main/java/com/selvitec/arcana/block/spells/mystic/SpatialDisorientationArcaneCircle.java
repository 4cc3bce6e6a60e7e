/*
 * Defines the block for the spatial disorientation circle. It passes
 * "arcane_circle_spatial_disorientation" to the single-use circle base and ties the block to
 * SpatialDisorientationArcaneCircleTileEntity, which it reports as its class and constructs for
 * each position and state.
 */
package com.selvitec.arcana.block.spells.mystic;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.mystic.SpatialDisorientationArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class SpatialDisorientationArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<SpatialDisorientationArcaneCircleTileEntity> {

    public SpatialDisorientationArcaneCircle(){
        super("arcane_circle_spatial_disorientation");
    }

    @Override
    public Class<SpatialDisorientationArcaneCircleTileEntity> getTileEntityClass() {
        // Must stay consistent with the type that newBlockEntity returns for each placed block.
        return SpatialDisorientationArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable SpatialDisorientationArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new SpatialDisorientationArcaneCircleTileEntity(blockPos, blockState);
    }
}
