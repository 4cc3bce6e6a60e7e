// Stand-in for Minecraft's ChunkGenerator: what builds a level's terrain chunk by chunk, from its biome source.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike the game's ChunkGenerator, which also decorates chunks with features, places structure
 * starts and searches for structures, this stub holds only the biome source and declares the
 * abstract terrain, height and spawn hooks, so generators built on it get none of that shared
 * work.
 */
public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    /** Fills the chunk's blocks. */
    public abstract CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
                                                                StructureManager structureManager, BiomeManager biomeManager,
                                                                WorldGenRegion level, Set<Holder<Biome>> generationBiomes);

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    public abstract int getGenDepth();

    public abstract int getMinY();

    public abstract int getSeaLevel();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random);

    public abstract void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos, SamplerContext sampler);

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }
}
