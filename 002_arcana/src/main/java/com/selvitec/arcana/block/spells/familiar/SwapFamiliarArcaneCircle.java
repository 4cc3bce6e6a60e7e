package com.selvitec.arcana.block.spells.familiar;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.familiar.SwapFamiliarArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The swap familiar circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name SwapFamiliarArcaneCircleTileEntity, the type given as the generic argument.
 */
public class SwapFamiliarArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<SwapFamiliarArcaneCircleTileEntity> {

    public SwapFamiliarArcaneCircle() {
        super("arcane_circle_swap_familiar");
    }

    @Override
    public Class<SwapFamiliarArcaneCircleTileEntity> getTileEntityClass() {
        return SwapFamiliarArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable SwapFamiliarArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new SwapFamiliarArcaneCircleTileEntity(blockPos, blockState);
    }
}
