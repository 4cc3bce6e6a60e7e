/*
 * Registers the gravity variant of the boundary circle block under its name. It pairs the block
 * with its block entity class so the base block can create and recognise that entity.
 */
package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.spells.BoundaryBlockTileEntity;
import com.selvitec.arcana.tile.boundary.GravityBoundaryArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class GravityBoundaryArcaneCircle extends BoundaryBlockTileEntity<GravityBoundaryArcaneCircleTileEntity> {

    public GravityBoundaryArcaneCircle(){
        super("arcane_circle_gravity_barrier");
    }
    /**
     * Returns the same type that newBlockEntity builds, matching the generic parameter.
     */
    @Override
    public Class<GravityBoundaryArcaneCircleTileEntity> getTileEntityClass() {
        return GravityBoundaryArcaneCircleTileEntity.class;
    }
    @Nullable
    @Override
    public GravityBoundaryArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new GravityBoundaryArcaneCircleTileEntity(blockPos,blockState);
    }
}
