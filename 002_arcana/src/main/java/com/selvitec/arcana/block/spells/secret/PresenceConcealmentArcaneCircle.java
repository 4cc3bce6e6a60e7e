package com.selvitec.arcana.block.spells.secret;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.secret.PresenceConcealmentArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The presence concealment circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name PresenceConcealmentArcaneCircleTileEntity, the type given as the generic argument.
 */
public class PresenceConcealmentArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<PresenceConcealmentArcaneCircleTileEntity> {

    public PresenceConcealmentArcaneCircle() {
        super("arcane_circle_presence_concealment");
    }

    @Override
    public Class<PresenceConcealmentArcaneCircleTileEntity> getTileEntityClass() {
        return PresenceConcealmentArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable PresenceConcealmentArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new PresenceConcealmentArcaneCircleTileEntity(blockPos, blockState);
    }
}
