package com.selvitec.arcana.block;

import com.selvitec.arcana.tile.TickingTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block with a block entity of type {@code T} (projectors, circuits, barriers). Block entities
 * that tick are ticked on both sides.
 */
public abstract class BlockTileEntity<T extends BlockEntity> extends BlockBase implements EntityBlock {

    public BlockTileEntity(BlockBehaviour.Properties properties, String name) {
        super(properties, name);
    }

    public abstract Class<T> getTileEntityClass();

    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        return (tickLevel, tickPos, tickState, tile) -> {
            if (tile instanceof TickingTileEntity ticking) {
                ticking.tick(tickLevel, tickPos, tickState, ticking);
            }
        };
    }

    /**
     * Whether the collision shape reaches above the block's own cell, so entities standing over it
     * still collide; blocks taller than one block say so.
     */
    public boolean collisionExtendsVertically(BlockState state, BlockGetter level, BlockPos pos, Entity collidingEntity) {
        return false;
    }
}
