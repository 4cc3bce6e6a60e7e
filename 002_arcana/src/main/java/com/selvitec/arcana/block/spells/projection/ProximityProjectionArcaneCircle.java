/*
 * Defines the block for the proximity projection circle. It gives the single-use circle base the
 * id "arcane_circle_proximity_projection" and binds the block to
 * ProximityProjectionArcaneCircleTileEntity, which it reports as its class and creates for each
 * position and state.
 */
package com.selvitec.arcana.block.spells.projection;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.projection.ProximityProjectionArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ProximityProjectionArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ProximityProjectionArcaneCircleTileEntity> {
    public ProximityProjectionArcaneCircle(){
        super("arcane_circle_proximity_projection");
    }

    @Override
    public Class<ProximityProjectionArcaneCircleTileEntity> getTileEntityClass() {
        // Matches the generic argument and the instance constructed in newBlockEntity.
        return ProximityProjectionArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ProximityProjectionArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ProximityProjectionArcaneCircleTileEntity(blockPos, blockState);
    }
}
