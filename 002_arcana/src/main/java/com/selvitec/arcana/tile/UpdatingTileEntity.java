/*
 * Block entity base that pushes its saved data to clients. sendUpdates marks the block for
 * re-render, sends a block update with flag 3 (notify neighbours and send to clients), updates
 * neighbours and marks the data changed, while getUpdatePacket and getUpdateTag make that update
 * carry the full saved data without metadata.
 */
package com.selvitec.arcana.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class UpdatingTileEntity extends BlockEntity {
    public UpdatingTileEntity(BlockEntityType<?> type, BlockPos p, BlockState bs) {
        super(type, p, bs);
    }

    public void sendUpdates() {
        // Before the block entity has a level, the call does nothing.
        if(level != null) {
            level.setBlocksDirty(worldPosition, level.getBlockState(worldPosition), level.getBlockState(worldPosition));
            // The old and new states passed are the same, so the block state is unchanged; the
            // call only makes clients resync the block entity.
            level.sendBlockUpdated(worldPosition, level.getBlockState(worldPosition), level.getBlockState(worldPosition), 3);
            level.updateNeighborsAt(worldPosition, level.getBlockState(worldPosition).getBlock());
            this.setChanged();
        }
    }


    //Update Client
    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }
}
