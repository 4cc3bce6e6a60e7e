package com.selvitec.arcana.block.spells.eyes;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.eyes.ReversionEyesArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The reversion eyes circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name ReversionEyesArcaneCircleTileEntity, the type given as the generic argument.
 */
public class ReversionEyesArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ReversionEyesArcaneCircleTileEntity> {

    public ReversionEyesArcaneCircle() {
        super("arcane_circle_reversion_eyes");
    }

    @Override
    public Class<ReversionEyesArcaneCircleTileEntity> getTileEntityClass() {
        return ReversionEyesArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ReversionEyesArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ReversionEyesArcaneCircleTileEntity(blockPos, blockState);
    }
}
