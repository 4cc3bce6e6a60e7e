package com.selvitec.arcana.block.spells.secret;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.secret.HexBoltArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The hex bolt circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name HexBoltArcaneCircleTileEntity, the type given as the generic argument.
 */
public class HexBoltArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<HexBoltArcaneCircleTileEntity> {

    public HexBoltArcaneCircle() {
        super("arcane_circle_hex_bolt");
    }

    @Override
    public Class<HexBoltArcaneCircleTileEntity> getTileEntityClass() {
        return HexBoltArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable HexBoltArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new HexBoltArcaneCircleTileEntity(blockPos, blockState);
    }
}
