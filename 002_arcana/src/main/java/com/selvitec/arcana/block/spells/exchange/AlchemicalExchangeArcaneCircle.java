/*
 * Declares the alchemical exchange circle as a block extending the plain
 * ArcaneCircleBlockTileEntity base, with AlchemicalExchangeArcaneCircleTileEntity as its block
 * entity type. It adds no behaviour beyond its identifier and its entity factory.
 */
package com.selvitec.arcana.block.spells.exchange;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.exchange.AlchemicalExchangeArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AlchemicalExchangeArcaneCircle extends ArcaneCircleBlockTileEntity<AlchemicalExchangeArcaneCircleTileEntity> {
    public AlchemicalExchangeArcaneCircle() {
        // Supplies the base constructor with this circle's own identifier string.
        super("arcane_circle_alchemical_exchange");
    }

    /**
     * Bound to the class's type argument, as newBlockEntity is, so both name the same entity
     * class.
     */
    @Override
    public Class<AlchemicalExchangeArcaneCircleTileEntity> getTileEntityClass() {
        return AlchemicalExchangeArcaneCircleTileEntity.class;
    }

    /**
     * Always builds a fresh entity and never returns null.
     */
    @Override
    public @Nullable AlchemicalExchangeArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new AlchemicalExchangeArcaneCircleTileEntity(blockPos, blockState);
    }
}
