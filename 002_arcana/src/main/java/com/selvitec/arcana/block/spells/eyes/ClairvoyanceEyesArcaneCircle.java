package com.selvitec.arcana.block.spells.eyes;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.eyes.ClairvoyanceEyesArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The clairvoyance eyes circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name ClairvoyanceEyesArcaneCircleTileEntity, the type given as the generic argument.
 */
public class ClairvoyanceEyesArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ClairvoyanceEyesArcaneCircleTileEntity> {

    public ClairvoyanceEyesArcaneCircle() {
        super("arcane_circle_clairvoyance_eyes");
    }

    @Override
    public Class<ClairvoyanceEyesArcaneCircleTileEntity> getTileEntityClass() {
        return ClairvoyanceEyesArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ClairvoyanceEyesArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ClairvoyanceEyesArcaneCircleTileEntity(blockPos, blockState);
    }
}
