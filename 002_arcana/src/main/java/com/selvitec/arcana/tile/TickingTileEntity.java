package com.selvitec.arcana.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity that does something every tick; its block's ticker calls {@link #tick}. */
public abstract class TickingTileEntity extends UpdatingTileEntity {
    public TickingTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract void tick(Level level, BlockPos pos, BlockState state, TickingTileEntity blockEntity);
}
