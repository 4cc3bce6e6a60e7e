/*
 * Declares the ordered displacement circle as a block extending the plain
 * ArcaneCircleBlockTileEntity base, with OrderedDisplacementArcaneCircleTileEntity as its entity
 * type. No ticker is overridden here, so any ticking comes from the base.
 */
package com.selvitec.arcana.block.spells.displacement;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.displacement.OrderedDisplacementArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class OrderedDisplacementArcaneCircle extends ArcaneCircleBlockTileEntity<OrderedDisplacementArcaneCircleTileEntity> {
    public OrderedDisplacementArcaneCircle() {
        // Passes this circle's own identifier string to the base constructor.
        super("arcane_circle_ordered_displacement");
    }

    /**
     * Must match the type newBlockEntity creates; the shared type argument makes the compiler
     * check this.
     */
    @Override
    public Class<OrderedDisplacementArcaneCircleTileEntity> getTileEntityClass() {
        return OrderedDisplacementArcaneCircleTileEntity.class;
    }

    /**
     * Builds a new entity at the given position and state, so it never returns null.
     */
    @Override
    public @Nullable OrderedDisplacementArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new OrderedDisplacementArcaneCircleTileEntity(blockPos, blockState);
    }
}
