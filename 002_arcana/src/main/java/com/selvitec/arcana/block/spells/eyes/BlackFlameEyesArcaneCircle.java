package com.selvitec.arcana.block.spells.eyes;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.eyes.BlackFlameEyesArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The black flame eyes circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name BlackFlameEyesArcaneCircleTileEntity, the type given as the generic argument.
 */
public class BlackFlameEyesArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<BlackFlameEyesArcaneCircleTileEntity> {

    public BlackFlameEyesArcaneCircle() {
        super("arcane_circle_black_flame_eyes");
    }

    @Override
    public Class<BlackFlameEyesArcaneCircleTileEntity> getTileEntityClass() {
        return BlackFlameEyesArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable BlackFlameEyesArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new BlackFlameEyesArcaneCircleTileEntity(blockPos, blockState);
    }
}
