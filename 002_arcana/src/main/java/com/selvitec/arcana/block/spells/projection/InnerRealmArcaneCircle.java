package com.selvitec.arcana.block.spells.projection;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.projection.InnerRealmArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The inner realm circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name InnerRealmArcaneCircleTileEntity, the type given as the generic argument.
 */
public class InnerRealmArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<InnerRealmArcaneCircleTileEntity> {

    public InnerRealmArcaneCircle() {
        super("arcane_circle_inner_realm");
    }

    @Override
    public Class<InnerRealmArcaneCircleTileEntity> getTileEntityClass() {
        return InnerRealmArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable InnerRealmArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new InnerRealmArcaneCircleTileEntity(blockPos, blockState);
    }
}
