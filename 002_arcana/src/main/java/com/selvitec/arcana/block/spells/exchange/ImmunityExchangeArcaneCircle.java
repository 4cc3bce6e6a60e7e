/*
 * Declares the immunity exchange circle as a block extending SingleUseArcaneCircleBlockTileEntity,
 * with ImmunityExchangeArcaneCircleTileEntity as its block entity type. Apart from the identifier
 * and the entity factory, all behaviour is inherited.
 */
package com.selvitec.arcana.block.spells.exchange;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.exchange.ImmunityExchangeArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ImmunityExchangeArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ImmunityExchangeArcaneCircleTileEntity> {
    public ImmunityExchangeArcaneCircle() {
        // Supplies this circle's unique identifier string to the base constructor.
        super("arcane_circle_immunity_exchange");
    }

    /**
     * Matches the entity that newBlockEntity builds, which the shared type argument enforces.
     */
    @Override
    public Class<ImmunityExchangeArcaneCircleTileEntity> getTileEntityClass() {
        return ImmunityExchangeArcaneCircleTileEntity.class;
    }

    /**
     * Returns a newly constructed entity on every call, so null never comes back.
     */
    @Override
    public @Nullable ImmunityExchangeArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ImmunityExchangeArcaneCircleTileEntity(blockPos, blockState);
    }

}
