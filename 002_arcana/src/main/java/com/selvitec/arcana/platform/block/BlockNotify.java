package com.selvitec.arcana.platform.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Performs the set-block / notify / propagate sequence of {@code Level.setBlock} directly on a chunk.
 */
public final class BlockNotify {
    private BlockNotify() {
    }

    /**
     * recursionLeft caps the depth of shape updates. Each propagation passes recursionLeft - 1,
     * and 0 skips propagation entirely.
     */
    public static void markAndNotify(final Level level, final BlockPos pos, final LevelChunk chunk,
                                     final BlockState newState, final BlockState oldState, final int flags,
                                     final int recursionLeft) {
        // storage write
        final BlockState previous = chunk.setBlockState(pos, newState, flags);
        // A null result means nothing was stored, so no dirtying, notification or POI update runs.
        if (previous == null) {
            return; // storage write failed
        }
        // stop if the position no longer holds the placed state
        final BlockState current = level.getBlockState(pos);
        // Reference comparison works because block states are shared instances. The check also
        // catches a state that was replaced during the storage write.
        if (current != newState) {
            return;
        }
        // setBlocksDirty, only when the visible state changed
        if (previous != current) {
            level.setBlocksDirty(pos, previous, current);
        }
        // sendBlockUpdated (flag 2), gated on the chunk's full-status on the server; flag 4 suppresses it client-side
        if ((flags & 2) != 0
            && (!level.isClientSide() || (flags & 4) == 0)) {
            if (level.isClientSide()) {
                level.sendBlockUpdated(pos, previous, newState, flags);
            } else {
                final FullChunkStatus status = chunk.getFullStatus();
                // On the server, a null status or a chunk not yet block-ticking sends no update.
                if (status != null && status.isOrAfter(FullChunkStatus.BLOCK_TICKING)) {
                    level.sendBlockUpdated(pos, previous, newState, flags);
                }
            }
        }
        // neighbour updates (flag 1) + analogue output
        if ((flags & 1) != 0) {
            // Neighbours are told about the change using the block that was replaced.
            level.updateNeighborsAt(pos, previous.getBlock());
            if (!level.isClientSide() && current.hasAnalogOutputSignal()) {
                level.updateNeighbourForOutputSignal(pos, current.getBlock());
            }
        }
        // shape propagation unless flag 16 is set, with flags 1 and 32 stripped
        if ((flags & 0x10) == 0 && recursionLeft > 0) {
            // 0x21 clears bits 1 and 32. For example, flags 3 becomes 2 and flags 35 becomes 2.
            final int f = flags & ~0x21;
            // Order: old indirect shapes, then new neighbour shapes, then new indirect shapes.
            previous.updateIndirectNeighbourShapes(level, pos, f, recursionLeft - 1);
            newState.updateNeighbourShapes(level, pos, f, recursionLeft - 1);
            current.updateIndirectNeighbourShapes(level, pos, f, recursionLeft - 1);
        }
        // POI bookkeeping
        level.updatePOIOnBlockStateChange(pos, previous, current);
    }
}
