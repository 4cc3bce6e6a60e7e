/*
 * Declares the contract circle as a block extending ArcaneCircleBlockTileEntity, with
 * ContractArcaneCircleTileEntity as its entity type. Everything except the identifier and the
 * entity factory is inherited.
 */
package com.selvitec.arcana.block.spells.exchange;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ContractArcaneCircle extends ArcaneCircleBlockTileEntity<ContractArcaneCircleTileEntity> {
    public ContractArcaneCircle() {
        // Hands this circle's own identifier string to the base constructor.
        super("arcane_circle_contract");
    }

    /**
     * Tied by the type argument to the class that newBlockEntity builds.
     */
    @Override
    public Class<ContractArcaneCircleTileEntity> getTileEntityClass() {
        return ContractArcaneCircleTileEntity.class;
    }

    /**
     * Constructs a new entity on each call; null is never returned.
     */
    @Override
    public @Nullable ContractArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ContractArcaneCircleTileEntity(blockPos, blockState);
    }

}
