package com.selvitec.arcana.block.spells.familiar;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.familiar.ButterflyEffectArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The butterfly effect circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name ButterflyEffectArcaneCircleTileEntity, the type given as the generic argument.
 */
public class ButterflyEffectArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ButterflyEffectArcaneCircleTileEntity> {

    public ButterflyEffectArcaneCircle() {
        super("arcane_circle_butterfly_effect");
    }

    @Override
    public Class<ButterflyEffectArcaneCircleTileEntity> getTileEntityClass() {
        return ButterflyEffectArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ButterflyEffectArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ButterflyEffectArcaneCircleTileEntity(blockPos, blockState);
    }
}
