/*
 * Block for the scrying circle, built on ArcaneCircleBlockTileEntity with
 * ScryingArcaneCircleTileEntity as its entity type. Besides the identifier and the entity factory,
 * it overrides getTicker. The game then calls the returned lambda each tick, and the lambda hands
 * the level, position and state on to the entity's tick method.
 */
package com.selvitec.arcana.block.spells.displacement;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.displacement.ScryingArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ScryingArcaneCircle extends ArcaneCircleBlockTileEntity<ScryingArcaneCircleTileEntity> {

    public ScryingArcaneCircle() {
        // The identifier string passed to the base constructor, distinct from every other
        // circle's.
        super("arcane_circle_scrying");
    }

    @Override
    public Class<ScryingArcaneCircleTileEntity> getTileEntityClass() {
        return ScryingArcaneCircleTileEntity.class;
    }

    /**
     * Returns a new entity on every call; the nullable annotation is never exercised.
     */
    @Override
    public @Nullable ScryingArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ScryingArcaneCircleTileEntity(blockPos, blockState);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return (level1, pos, state1, blockEntity) -> {
            // Because T is unchecked, any block entity could arrive here; non-scrying ones are
            // skipped silently. A matching entity is both the receiver and the last argument of
            // tick.
            if (blockEntity instanceof ScryingArcaneCircleTileEntity)
                ((ScryingArcaneCircleTileEntity) blockEntity).tick(level1, pos, state1, (ScryingArcaneCircleTileEntity) blockEntity);
        };
    }

}
