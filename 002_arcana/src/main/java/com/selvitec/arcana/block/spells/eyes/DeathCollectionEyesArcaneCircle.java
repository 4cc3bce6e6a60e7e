package com.selvitec.arcana.block.spells.eyes;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.eyes.DeathCollectionEyesArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The death collection eyes circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name DeathCollectionEyesArcaneCircleTileEntity, the type given as the generic argument.
 */
public class DeathCollectionEyesArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<DeathCollectionEyesArcaneCircleTileEntity> {

    public DeathCollectionEyesArcaneCircle() {
        super("arcane_circle_death_collection_eyes");
    }

    @Override
    public Class<DeathCollectionEyesArcaneCircleTileEntity> getTileEntityClass() {
        return DeathCollectionEyesArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable DeathCollectionEyesArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new DeathCollectionEyesArcaneCircleTileEntity(blockPos, blockState);
    }
}
