/*
 * Saves a chunk's lake-block and fog-projector positions as BlockPos lists under fixed keys,
 * together with the retro-fix flag. On load it rebuilds each list as a new concurrent set.
 */
package com.selvitec.arcana.dataattachments.chunks;

import com.mojang.serialization.Codec;

import io.netty.util.internal.ConcurrentSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ChunkArcanaStorage {

    private static final String LAKE_LIST = "lake_blocks";
    private static final String LAKE_RETRO = "needs_retro_fix_lake";
    private static final String FOG_LIST = "fog_projectors";

    public static void read(IChunkArcana instance, ValueInput input){
        // An absent list leaves the instance's current set in place. A present list replaces that
        // set outright, dropping any entries it held.
        input.read(LAKE_LIST, Codec.list(BlockPos.CODEC)).ifPresent(posList -> {
            ConcurrentSet<BlockPos> poses = new ConcurrentSet<>();
            poses.addAll(posList);
            instance.setLakeBlocks(poses);
        });
        input.read(FOG_LIST, Codec.list(BlockPos.CODEC)).ifPresent(posList -> {
            ConcurrentSet<BlockPos> poses = new ConcurrentSet<>();
            poses.addAll(posList);
            instance.setFogProjectors(poses);
        });
        // An absent flag reads as false, unlike the true default of a new ChunkArcana.
        instance.setNeedsRetroFixLake(input.read(LAKE_RETRO, Codec.BOOL).orElse(false));
    }

    public static void write(IChunkArcana instance, ValueOutput output) {
        // Null or empty sets are not written, so on the next read their key is absent and the
        // instance keeps its existing set. List.copyOf snapshots the concurrent set before
        // encoding.
        if(instance.getLakeBlocks() != null && !instance.getLakeBlocks().isEmpty()) {
            output.store(LAKE_LIST, Codec.list(BlockPos.CODEC), List.copyOf(instance.getLakeBlocks()));
        }
        if(instance.getFogProjectors() != null && !instance.getFogProjectors().isEmpty()){
            output.store(FOG_LIST, Codec.list(BlockPos.CODEC), List.copyOf(instance.getFogProjectors()));
        }
        // The flag is written every time, so after a save it never falls back to false.
        output.store(LAKE_RETRO, Codec.BOOL, instance.needsRetroFixLake());
    }

}
