package com.selvitec.arcana.block.spells.secret;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.secret.LightDownpourArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The light downpour circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name LightDownpourArcaneCircleTileEntity, the type given as the generic argument.
 */
public class LightDownpourArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<LightDownpourArcaneCircleTileEntity> {

    public LightDownpourArcaneCircle() {
        super("arcane_circle_light_downpour");
    }

    @Override
    public Class<LightDownpourArcaneCircleTileEntity> getTileEntityClass() {
        return LightDownpourArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable LightDownpourArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new LightDownpourArcaneCircleTileEntity(blockPos, blockState);
    }
}
