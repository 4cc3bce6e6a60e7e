package com.selvitec.creature.masked;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** Shared spawn-condition helpers for masked mobs. */
public final class MaskedSpawns {

    /** Structure sets (villages, outposts, sunmask groves) masked mobs won't spawn within. */
    public static final List<Identifier> AVOIDED_STRUCTURE_SETS = List.of(
            Identifier.parse("minecraft:villages"),
            Identifier.parse("minecraft:pillager_outposts"),
            Identifier.parse("selvitec:sunmask_groves"),
            Identifier.parse("selvitec:nether_sunmask_groves"));
    /** Chunk radius inside which a structure blocks spawning. */
    public static final int AVOIDED_RANGE_CHUNKS = 3;

    private MaskedSpawns() {}

    /** True when the position's chunk is within {@link #AVOIDED_RANGE_CHUNKS} of an avoided structure set. */
    public static boolean nearAvoidedStructure(ServerLevelAccessor world, BlockPos pos) {
        ServerLevel level = world.getLevel();
        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        // >> 4 floors to the chunk coordinate, so negative positions land correctly: x = -1 gives
        // chunk -1, not 0.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        for (Identifier id : AVOIDED_STRUCTURE_SETS) {
            // A set absent from the registry is skipped instead of failing; only a missing
            // structure-set registry throws.
            Optional<Holder.Reference<StructureSet>> set = level.registryAccess()
                    .lookupOrThrow(Registries.STRUCTURE_SET)
                    .get(ResourceKey.create(Registries.STRUCTURE_SET, id));
            // One nearby set is enough, so the loop stops at the first match.
            if (set.isPresent() && state.hasStructureChunkInRange(set.get(),
                    chunkX, chunkZ, AVOIDED_RANGE_CHUNKS)) return true;
        }
        return false;
    }
}
