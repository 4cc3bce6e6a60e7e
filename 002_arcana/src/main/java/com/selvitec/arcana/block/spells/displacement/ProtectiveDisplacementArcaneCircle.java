/*
 * Declares the protective displacement circle as a block extending
 * SingleUseArcaneCircleBlockTileEntity, with ProtectiveDisplacementArcaneCircleTileEntity as its
 * block entity type. Only the identifier, the entity class and its factory are defined here; the
 * base supplies everything else.
 */
package com.selvitec.arcana.block.spells.displacement;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.displacement.ProtectiveDisplacementArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ProtectiveDisplacementArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ProtectiveDisplacementArcaneCircleTileEntity> {
    public ProtectiveDisplacementArcaneCircle() {
        // The base constructor receives this circle's own identifier string.
        super("arcane_circle_protective_displacement");
    }

    /**
     * Tied by the type argument to the entity that newBlockEntity builds, so the two stay
     * consistent.
     */
    @Override
    public Class<ProtectiveDisplacementArcaneCircleTileEntity> getTileEntityClass() {
        return ProtectiveDisplacementArcaneCircleTileEntity.class;
    }

    /**
     * A new entity is constructed on each call, so null is never returned.
     */
    @Override
    public @Nullable ProtectiveDisplacementArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ProtectiveDisplacementArcaneCircleTileEntity(blockPos, blockState);
    }
}
