/*
 * Block for the equivalent displacement circle, built on ArcaneCircleBlockTileEntity rather than
 * the single-use base. The game asks getTicker for a ticker, and the returned lambda forwards each
 * tick to the block entity's own tick method, passing it the level, position and state it was
 * given.
 */
package com.selvitec.arcana.block.spells.displacement;

import com.selvitec.arcana.block.spells.ArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.displacement.EquivalentDisplacementArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Circle block with its own ticker; its block entity releases its chunks when the block is removed.
 * The block entity type in getTileEntityClass and newBlockEntity must stay the same.
 */
public class EquivalentDisplacementArcaneCircle extends ArcaneCircleBlockTileEntity<EquivalentDisplacementArcaneCircleTileEntity> {

    public EquivalentDisplacementArcaneCircle() {
        // Fixed identifier handed to the base constructor, distinct from every other circle in
        // this document.
        super("arcane_circle_equivalent_displacement");
    }

    @Override
    public Class<EquivalentDisplacementArcaneCircleTileEntity> getTileEntityClass() {
        return EquivalentDisplacementArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable EquivalentDisplacementArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new EquivalentDisplacementArcaneCircleTileEntity(blockPos, blockState);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return (level1, pos, state1, blockEntity) -> {
            // T is unchecked and could be any block entity; the instanceof test makes the lambda
            // do nothing for other types. The matching entity is passed both as receiver and as
            // the last argument.
            if (blockEntity instanceof EquivalentDisplacementArcaneCircleTileEntity)
                ((EquivalentDisplacementArcaneCircleTileEntity) blockEntity).tick(level1, pos, state1, (EquivalentDisplacementArcaneCircleTileEntity) blockEntity);
        };
    }
}
