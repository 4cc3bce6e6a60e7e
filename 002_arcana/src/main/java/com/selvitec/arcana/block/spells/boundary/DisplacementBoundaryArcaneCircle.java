/*
 * Registers the displacement variant of the boundary circle block under its name. It supplies the
 * block entity class and a fresh entity for each placed block, and the circle's behaviour lives in
 * that entity.
 */
package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.spells.BoundaryBlockTileEntity;
import com.selvitec.arcana.tile.boundary.DisplacementBoundaryArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class DisplacementBoundaryArcaneCircle extends BoundaryBlockTileEntity<DisplacementBoundaryArcaneCircleTileEntity> {

    public DisplacementBoundaryArcaneCircle(){
        super("arcane_circle_displacement_barrier");
    }
    @Override
    public Class<DisplacementBoundaryArcaneCircleTileEntity> getTileEntityClass() {
        return DisplacementBoundaryArcaneCircleTileEntity.class;
    }
    /**
     * Declared as returning the general BlockEntity type, so callers reach the displacement entity
     * only through a cast.
     */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new DisplacementBoundaryArcaneCircleTileEntity(blockPos,blockState);
    }
}
