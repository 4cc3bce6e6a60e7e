package com.selvitec.arcana.block.spells.projection;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.projection.HoardGateArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The hoard gate circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name HoardGateArcaneCircleTileEntity, the type given as the generic argument.
 */
public class HoardGateArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<HoardGateArcaneCircleTileEntity> {

    public HoardGateArcaneCircle() {
        super("arcane_circle_hoard_gate");
    }

    @Override
    public Class<HoardGateArcaneCircleTileEntity> getTileEntityClass() {
        return HoardGateArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable HoardGateArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new HoardGateArcaneCircleTileEntity(blockPos, blockState);
    }
}
