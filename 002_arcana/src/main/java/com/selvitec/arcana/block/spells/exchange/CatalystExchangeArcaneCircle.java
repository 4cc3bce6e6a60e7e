/*
 * Declares the catalyst exchange circle as a block extending ArcaneCircleBlockTileEntity, with
 * CatalystExchangeArcaneCircleTileEntity as its block entity type. Only the identifier and the
 * entity class and factory are set; the base supplies everything else.
 */
package com.selvitec.arcana.block.spells.exchange;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.exchange.CatalystExchangeArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class CatalystExchangeArcaneCircle extends ArcaneCircleBlockTileEntity<CatalystExchangeArcaneCircleTileEntity> {
    public CatalystExchangeArcaneCircle() {
        // Passes this circle's identifier string, unique among the circles here, to the base.
        super("arcane_circle_catalyst_exchange");
    }

    /**
     * Matches the type created by newBlockEntity; the shared type argument makes the compiler
     * enforce this.
     */
    @Override
    public Class<CatalystExchangeArcaneCircleTileEntity> getTileEntityClass() {
        return CatalystExchangeArcaneCircleTileEntity.class;
    }

    /**
     * Creates a new entity on each call, so null never comes back.
     */
    @Override
    public @Nullable CatalystExchangeArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new CatalystExchangeArcaneCircleTileEntity(blockPos, blockState);
    }
}
