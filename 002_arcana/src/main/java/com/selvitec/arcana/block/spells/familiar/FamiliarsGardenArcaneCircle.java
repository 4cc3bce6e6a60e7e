package com.selvitec.arcana.block.spells.familiar;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.familiar.FamiliarsGardenArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The familiars garden circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name FamiliarsGardenArcaneCircleTileEntity, the type given as the generic argument.
 */
public class FamiliarsGardenArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<FamiliarsGardenArcaneCircleTileEntity> {

    public FamiliarsGardenArcaneCircle() {
        super("arcane_circle_familiars_garden");
    }

    @Override
    public Class<FamiliarsGardenArcaneCircleTileEntity> getTileEntityClass() {
        return FamiliarsGardenArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable FamiliarsGardenArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new FamiliarsGardenArcaneCircleTileEntity(blockPos, blockState);
    }
}
