/*
 * Stores, for one cell, the two corners of the barrier wall it belongs to. The emitter writes them
 * once after placing the wall, and VeilBlock.useEmitter reads them to find the whole box. The
 * values are saved with the block and sent to clients in the block entity update packet.
 */
package com.selvitec.door;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Every barrier cell remembers the whole wall, so any one of them can answer a click. */
public class VeilBlockEntity extends BlockEntity {
    /**
     * Both corners hold the world origin until set is called or saved data is loaded.
     */
    private BlockPos origin = BlockPos.ZERO, far = BlockPos.ZERO;

    public VeilBlockEntity(BlockPos pos, BlockState state) {
        super(SelvitecDoors.VEIL_BLOCK_ENTITY, pos, state);
    }

    public BlockPos origin() { return origin; }
    public BlockPos far() { return far; }

    public void set(BlockPos origin, BlockPos far) {
        // Immutable copies keep the stored corners fixed even if the positions passed in are
        // mutable; setChanged marks the entity so the corners get saved.
        this.origin = origin.immutable();
        this.far = far.immutable();
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key falls back to this cell's own position for that corner.
        origin = BlockPos.of(in.getLongOr("origin", worldPosition.asLong()));
        far = BlockPos.of(in.getLongOr("far", worldPosition.asLong()));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Corners are stored as packed longs under origin and far, the keys loadAdditional reads.
        out.putLong("origin", origin.asLong());
        out.putLong("far", far.asLong());
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Sends this block entity's custom data to clients when it syncs, so the client copy knows
        // the corners too.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
