/*
 * Declares the mental displacement circle as a block extending
 * SingleUseArcaneCircleBlockTileEntity, with MentalDisplacementArcaneCircleTileEntity as its block
 * entity type. Only the identifier and the entity type are set here; the rest is inherited.
 */
package com.selvitec.arcana.block.spells.displacement;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.displacement.MentalDisplacementArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class MentalDisplacementArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<MentalDisplacementArcaneCircleTileEntity> {

    public MentalDisplacementArcaneCircle() {
        // The base constructor receives this identifier, which is not shared with any other circle
        // here.
        super("arcane_circle_mental_displacement");
    }

    /**
     * Bound by the class's type argument, as newBlockEntity is, so the two cannot name different
     * entity classes.
     */
    @Override
    public Class<MentalDisplacementArcaneCircleTileEntity> getTileEntityClass() {
        return MentalDisplacementArcaneCircleTileEntity.class;
    }

    /**
     * Creates a new entity on every call and so never returns null.
     */
    @Override
    public @Nullable MentalDisplacementArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new MentalDisplacementArcaneCircleTileEntity(blockPos, blockState);
    }

}
