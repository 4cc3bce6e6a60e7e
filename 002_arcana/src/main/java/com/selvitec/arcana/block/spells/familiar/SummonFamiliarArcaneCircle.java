package com.selvitec.arcana.block.spells.familiar;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.familiar.SummonFamiliarArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The summon familiar circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name SummonFamiliarArcaneCircleTileEntity, the type given as the generic argument.
 */
public class SummonFamiliarArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<SummonFamiliarArcaneCircleTileEntity> {

    public SummonFamiliarArcaneCircle() {
        super("arcane_circle_summon_familiar");
    }

    @Override
    public Class<SummonFamiliarArcaneCircleTileEntity> getTileEntityClass() {
        return SummonFamiliarArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable SummonFamiliarArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new SummonFamiliarArcaneCircleTileEntity(blockPos, blockState);
    }
}
