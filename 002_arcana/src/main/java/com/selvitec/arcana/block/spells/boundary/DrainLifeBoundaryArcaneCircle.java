/*
 * Registers the drain-life variant of the boundary circle block under its name. The generic base
 * is parameterised with the matching block entity, and this block supplies that entity's class and
 * its instances.
 */
package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.spells.BoundaryBlockTileEntity;
import com.selvitec.arcana.tile.boundary.DrainLifeBoundaryArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class DrainLifeBoundaryArcaneCircle extends BoundaryBlockTileEntity<DrainLifeBoundaryArcaneCircleTileEntity> {

    public DrainLifeBoundaryArcaneCircle(){
        super("arcane_circle_drain_life_barrier");
    }
    @Override
    public Class<DrainLifeBoundaryArcaneCircleTileEntity> getTileEntityClass() {
        return DrainLifeBoundaryArcaneCircleTileEntity.class;
    }
    /**
     * Each call builds a new entity bound to the given position and state.
     */
    @Nullable
    @Override
    public DrainLifeBoundaryArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new DrainLifeBoundaryArcaneCircleTileEntity(blockPos,blockState);
    }
}
