package com.selvitec.arcana.block.spells.familiar;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.familiar.PossessEntityArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The possess entity circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name PossessEntityArcaneCircleTileEntity, the type given as the generic argument.
 */
public class PossessEntityArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<PossessEntityArcaneCircleTileEntity> {

    public PossessEntityArcaneCircle() {
        super("arcane_circle_possess_entity");
    }

    @Override
    public Class<PossessEntityArcaneCircleTileEntity> getTileEntityClass() {
        return PossessEntityArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable PossessEntityArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new PossessEntityArcaneCircleTileEntity(blockPos, blockState);
    }
}
