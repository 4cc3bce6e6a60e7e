package com.selvitec.arcana.block.spells.secret;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.secret.SelectiveDisplacementArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The selective displacement circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name SelectiveDisplacementArcaneCircleTileEntity, the type given as the generic argument.
 */
public class SelectiveDisplacementArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<SelectiveDisplacementArcaneCircleTileEntity> {

    public SelectiveDisplacementArcaneCircle() {
        super("arcane_circle_selective_displacement");
    }

    @Override
    public Class<SelectiveDisplacementArcaneCircleTileEntity> getTileEntityClass() {
        return SelectiveDisplacementArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable SelectiveDisplacementArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new SelectiveDisplacementArcaneCircleTileEntity(blockPos, blockState);
    }
}
