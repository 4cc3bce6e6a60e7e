package com.selvitec.arcana.block.spells.eyes;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.eyes.InsightEyesArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The insight eyes circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name InsightEyesArcaneCircleTileEntity, the type given as the generic argument.
 */
public class InsightEyesArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<InsightEyesArcaneCircleTileEntity> {

    public InsightEyesArcaneCircle() {
        super("arcane_circle_insight_eyes");
    }

    @Override
    public Class<InsightEyesArcaneCircleTileEntity> getTileEntityClass() {
        return InsightEyesArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable InsightEyesArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new InsightEyesArcaneCircleTileEntity(blockPos, blockState);
    }
}
