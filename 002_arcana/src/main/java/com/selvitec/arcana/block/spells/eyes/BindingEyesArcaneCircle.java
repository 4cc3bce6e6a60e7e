package com.selvitec.arcana.block.spells.eyes;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.eyes.BindingEyesArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The binding eyes circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name BindingEyesArcaneCircleTileEntity, the type given as the generic argument.
 */
public class BindingEyesArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<BindingEyesArcaneCircleTileEntity> {

    public BindingEyesArcaneCircle() {
        super("arcane_circle_binding_eyes");
    }

    @Override
    public Class<BindingEyesArcaneCircleTileEntity> getTileEntityClass() {
        return BindingEyesArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable BindingEyesArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new BindingEyesArcaneCircleTileEntity(blockPos, blockState);
    }
}
