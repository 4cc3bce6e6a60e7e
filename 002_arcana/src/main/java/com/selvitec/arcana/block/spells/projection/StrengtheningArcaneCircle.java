package com.selvitec.arcana.block.spells.projection;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.projection.StrengtheningArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The strengthening circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name StrengtheningArcaneCircleTileEntity, the type given as the generic argument.
 */
public class StrengtheningArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<StrengtheningArcaneCircleTileEntity> {

    public StrengtheningArcaneCircle() {
        super("arcane_circle_strengthening");
    }

    @Override
    public Class<StrengtheningArcaneCircleTileEntity> getTileEntityClass() {
        return StrengtheningArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable StrengtheningArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new StrengtheningArcaneCircleTileEntity(blockPos, blockState);
    }
}
