/*
 * Declares the damage exchange circle as a block extending SingleUseArcaneCircleBlockTileEntity,
 * with DamageExchangeArcaneCircleTileEntity as its block entity type. Only the identifier and the
 * entity class and factory are given here; the base supplies the rest.
 */
package com.selvitec.arcana.block.spells.exchange;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.exchange.DamageExchangeArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class DamageExchangeArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<DamageExchangeArcaneCircleTileEntity> {
    public DamageExchangeArcaneCircle() {
        // Passes this identifier string, shared with no other circle here, to the base.
        super("arcane_circle_damage_exchange");
    }

    /**
     * Shares the class's type argument with newBlockEntity, so the two cannot diverge.
     */
    @Override
    public Class<DamageExchangeArcaneCircleTileEntity> getTileEntityClass() {
        return DamageExchangeArcaneCircleTileEntity.class;
    }

    /**
     * Always builds a fresh entity and never returns null.
     */
    @Override
    public @Nullable DamageExchangeArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new DamageExchangeArcaneCircleTileEntity(blockPos, blockState);
    }

}
