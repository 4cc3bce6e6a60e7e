/*
 * Declares the chronal exchange circle as a block extending ArcaneCircleBlockTileEntity, with
 * ChronalExchangeArcaneCircleTileEntity as its block entity type. Nothing beyond the identifier
 * and the entity factory is overridden.
 */
package com.selvitec.arcana.block.spells.exchange;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.exchange.ChronalExchangeArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ChronalExchangeArcaneCircle extends ArcaneCircleBlockTileEntity<ChronalExchangeArcaneCircleTileEntity> {
    public ChronalExchangeArcaneCircle() {
        // The base constructor receives this circle's own identifier string.
        super("arcane_circle_chronal_exchange");
    }

    /**
     * Shares its type with newBlockEntity through the class's type argument, so the two stay in
     * step.
     */
    @Override
    public Class<ChronalExchangeArcaneCircleTileEntity> getTileEntityClass() {
        return ChronalExchangeArcaneCircleTileEntity.class;
    }

    /**
     * Returns a newly built entity every time, never null.
     */
    @Override
    public @Nullable ChronalExchangeArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ChronalExchangeArcaneCircleTileEntity(blockPos, blockState);
    }

}
