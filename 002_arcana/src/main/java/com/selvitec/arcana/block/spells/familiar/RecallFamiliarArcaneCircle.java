package com.selvitec.arcana.block.spells.familiar;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.familiar.RecallFamiliarArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The recall familiar circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name RecallFamiliarArcaneCircleTileEntity, the type given as the generic argument.
 */
public class RecallFamiliarArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<RecallFamiliarArcaneCircleTileEntity> {

    public RecallFamiliarArcaneCircle() {
        super("arcane_circle_recall_familiar");
    }

    @Override
    public Class<RecallFamiliarArcaneCircleTileEntity> getTileEntityClass() {
        return RecallFamiliarArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable RecallFamiliarArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new RecallFamiliarArcaneCircleTileEntity(blockPos, blockState);
    }
}
