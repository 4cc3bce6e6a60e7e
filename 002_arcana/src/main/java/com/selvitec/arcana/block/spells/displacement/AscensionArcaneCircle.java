/*
 * Declares the ascension circle as a block extending SingleUseArcaneCircleBlockTileEntity, tied to
 * AscensionArcaneCircleTileEntity. Everything not overridden in these three members is inherited
 * from that generic base.
 */
package com.selvitec.arcana.block.spells.displacement;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.displacement.AscensionArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AscensionArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<AscensionArcaneCircleTileEntity> {

    public AscensionArcaneCircle() {
        // The base constructor receives this fixed identifier string; no other circle in this
        // document passes the same one.
        super("arcane_circle_ascension");
    }

    /**
     * This method and newBlockEntity both take their type from the class's type argument, so the
     * compiler keeps them in step.
     */
    @Override
    public Class<AscensionArcaneCircleTileEntity> getTileEntityClass() {
        return AscensionArcaneCircleTileEntity.class;
    }

    /**
     * Builds a fresh entity for the given position and state on every call, so it never returns
     * null despite the annotation.
     */
    @Override
    public @Nullable AscensionArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new AscensionArcaneCircleTileEntity(blockPos, blockState);
    }

}
