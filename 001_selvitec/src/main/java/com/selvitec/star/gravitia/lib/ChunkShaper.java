package com.selvitec.star.gravitia.lib;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Shapes the chunks of a Gravitia world and answers where players can stand and land in it.
 */
public interface ChunkShaper {
    /**
     * Shapes one chunk of the world.
     */
    void shape(ServerLevel level, ProtoChunk chunk, int chunkX, int chunkZ);

    /** The {@link Biome} this shaper uses for the level. */
    ResourceKey<Biome> biome(ServerLevel level);

    /**
     * A position to stand at around {@code (x, z)}.
     */
    BlockPos standable(ServerLevel level, int x, int z);

    /**
     * Where a player should land for the given position.
     */
    Vec3 landing(ServerLevel level, BlockPos lookAt);

    /**
     * Builds a biome key with the given path in the {@code selvitec} namespace.
     */
    static ResourceKey<Biome> biomeKey(final String path) {
        // Only builds the key; nothing is looked up here. A caller resolving it against the biome
        // registry fails if no biome with this path is registered in the selvitec namespace.
        return ResourceKey.create(
            Registries.BIOME,
            Identifier.fromNamespaceAndPath("selvitec", path));
    }
}
