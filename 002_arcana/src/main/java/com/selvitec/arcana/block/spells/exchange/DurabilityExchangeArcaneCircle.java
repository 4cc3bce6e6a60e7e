/*
 * Declares the durability exchange circle as a block extending the plain
 * ArcaneCircleBlockTileEntity base, with DurabilityExchangeArcaneCircleTileEntity as its block
 * entity type. It sets only its identifier and its entity class and factory.
 */
package com.selvitec.arcana.block.spells.exchange;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.exchange.DurabilityExchangeArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class DurabilityExchangeArcaneCircle extends ArcaneCircleBlockTileEntity<DurabilityExchangeArcaneCircleTileEntity> {
    public DurabilityExchangeArcaneCircle() {
        // The base constructor receives this circle's own identifier string.
        super("arcane_circle_durability_exchange");
    }

    /**
     * Kept consistent with newBlockEntity because both are bound to the class's type argument.
     */
    @Override
    public Class<DurabilityExchangeArcaneCircleTileEntity> getTileEntityClass() {
        return DurabilityExchangeArcaneCircleTileEntity.class;
    }

    /**
     * Creates a new entity at the given position on each call, never null.
     */
    @Override
    public @Nullable DurabilityExchangeArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new DurabilityExchangeArcaneCircleTileEntity(blockPos, blockState);
    }

}
