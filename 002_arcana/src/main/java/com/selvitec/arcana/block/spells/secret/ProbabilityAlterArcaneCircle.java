package com.selvitec.arcana.block.spells.secret;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.secret.ProbabilityAlterArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The probability alter circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name ProbabilityAlterArcaneCircleTileEntity, the type given as the generic argument.
 */
public class ProbabilityAlterArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ProbabilityAlterArcaneCircleTileEntity> {

    public ProbabilityAlterArcaneCircle() {
        super("arcane_circle_probability_alter");
    }

    @Override
    public Class<ProbabilityAlterArcaneCircleTileEntity> getTileEntityClass() {
        return ProbabilityAlterArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ProbabilityAlterArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ProbabilityAlterArcaneCircleTileEntity(blockPos, blockState);
    }
}
