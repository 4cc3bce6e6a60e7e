/*
 * Registers the raise-enclosure circle under its name on the single-use circle base rather than
 * the boundary base. It supplies the RaiseEnclosureBarrierArcaneCircleTileEntity class and a new
 * instance of it for each placed block.
 */
package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.boundary.RaiseEnclosureBarrierArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class RaiseEnclosureBoundaryArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<RaiseEnclosureBarrierArcaneCircleTileEntity> {
    public RaiseEnclosureBoundaryArcaneCircle(){
        super("arcane_circle_raise_enclosure");
    }
    @Override
    public Class<RaiseEnclosureBarrierArcaneCircleTileEntity> getTileEntityClass() {
        return RaiseEnclosureBarrierArcaneCircleTileEntity.class;
    }
    /**
     * Creates one new entity per placed block, bound to its position and state.
     */
    @Nullable
    @Override
    public RaiseEnclosureBarrierArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new RaiseEnclosureBarrierArcaneCircleTileEntity(blockPos,blockState);
    }
}
