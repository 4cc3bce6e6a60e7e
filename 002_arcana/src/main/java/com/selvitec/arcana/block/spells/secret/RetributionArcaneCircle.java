package com.selvitec.arcana.block.spells.secret;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.secret.RetributionArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The retribution circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name RetributionArcaneCircleTileEntity, the type given as the generic argument.
 */
public class RetributionArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<RetributionArcaneCircleTileEntity> {

    public RetributionArcaneCircle() {
        super("arcane_circle_retribution");
    }

    @Override
    public Class<RetributionArcaneCircleTileEntity> getTileEntityClass() {
        return RetributionArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable RetributionArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new RetributionArcaneCircleTileEntity(blockPos, blockState);
    }
}
