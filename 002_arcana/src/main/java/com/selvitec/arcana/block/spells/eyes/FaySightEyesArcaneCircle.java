package com.selvitec.arcana.block.spells.eyes;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.eyes.FaySightEyesArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The fay sight eyes circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name FaySightEyesArcaneCircleTileEntity, the type given as the generic argument.
 */
public class FaySightEyesArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<FaySightEyesArcaneCircleTileEntity> {

    public FaySightEyesArcaneCircle() {
        super("arcane_circle_fay_sight_eyes");
    }

    @Override
    public Class<FaySightEyesArcaneCircleTileEntity> getTileEntityClass() {
        return FaySightEyesArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable FaySightEyesArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new FaySightEyesArcaneCircleTileEntity(blockPos, blockState);
    }
}
