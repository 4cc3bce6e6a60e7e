/*
 * Defines the block for the power consolidation circle. Unlike the other circle blocks shown, it
 * extends the plain ArcaneCircleBlockTileEntity base rather than the single-use one. It registers
 * under "arcane_circle_power_consolidation" and is paired with
 * PowerConsolidationArcaneCircleTileEntity.
 */
package com.selvitec.arcana.block.spells.projection;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.projection.PowerConsolidationArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class PowerConsolidationArcaneCircle extends ArcaneCircleBlockTileEntity<PowerConsolidationArcaneCircleTileEntity> {
    public PowerConsolidationArcaneCircle(){
        super("arcane_circle_power_consolidation");
    }

    @Override
    public Class<PowerConsolidationArcaneCircleTileEntity> getTileEntityClass() {
        // Reports the same type that newBlockEntity builds for each position and state.
        return PowerConsolidationArcaneCircleTileEntity.class;
    }
    @Override
    public @Nullable PowerConsolidationArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new PowerConsolidationArcaneCircleTileEntity(blockPos, blockState);
    }
}
