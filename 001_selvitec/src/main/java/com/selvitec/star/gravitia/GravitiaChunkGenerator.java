/*
 * Serves as the chunk generator for a fixed-height level whose terrain comes entirely from
 * GravitiaChunkShaper, with no noise terrain of its own. CODEC persists only the biome source, and
 * register() makes the codec known under TYPE so saved level data can name it. buildTerrain hands
 * each proto chunk's full vertical range to the shaper and then primes the heightmaps. Surface and
 * column queries describe an empty world sitting at MIN_Y.
 */
package com.selvitec.star.gravitia;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/**
 * The Gravitia space as a {@link ChunkGenerator}: terrain is written by {@link GravitiaChunkShaper},
 * which rasterises the level's {@link GravitiaSpaceBox} into each proto chunk.
 */
public final class GravitiaChunkGenerator extends ChunkGenerator {
    /** The registry id of this generator type. */
    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("selvitec", "gravitia_space");

    /** Gravitia's fixed vertical extent: from {@code y:-64} to just under {@code y:320}. */
    public static final int MIN_Y = -64;
    /**
     * With MIN_Y at -64 this covers y -64 through 319 inclusive (-64 + 384 - 1), the same span
     * reported by getGenDepth.
     */
    public static final int HEIGHT = 384;

    /**
     * Only the biome source is serialised, so the constructor is the whole decoded state and any
     * other field would be lost on reload.
     */
    public static final MapCodec<GravitiaChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource))
            .apply(instance, GravitiaChunkGenerator::new));

    public GravitiaChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /** Registers the generator type; must run before any level using it is loaded. */
    public static void register() {
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, TYPE, CODEC);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender,
                                                       RandomState randomState, StructureManager structureManager,
                                                       BiomeManager biomeManager, WorldGenRegion level,
                                                       Set<Holder<Biome>> generationBiomes) {
        // The shaper writes section palettes directly, so it needs the proto chunk
        if (chunk instanceof ProtoChunk proto) {
            ServerLevel serverLevel = level.getLevel();
            // hi is inclusive: a chunk with min Y -64 and height 384 gives hi = -64 + 384 - 1 =
            // 319.
            int lo = chunk.getMinY();
            int hi = lo + chunk.getHeight() - 1;
            GravitiaChunkShaper.INSTANCE.shape(serverLevel, proto, lo, hi);
            // Heightmaps are primed only after the shaper has written its blocks, so they reflect
            // the placed terrain rather than an empty chunk.
            Heightmap.primeHeightmaps(chunk, ChunkStatus.FINAL_HEIGHTMAPS);
            return CompletableFuture.completedFuture(chunk);
        }
        // Any non-proto chunk yields a failed future instead of a thrown exception, so the error
        // travels through the chunk pipeline's future.
        return CompletableFuture.failedFuture(new IllegalStateException(
                "the Gravitia generator writes a proto chunk, got " + chunk.getClass().getName()));
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // Gravitia has no native mobs
    }

    @Override
    public int getGenDepth() {
        return HEIGHT;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getSeaLevel() {
        // Placing sea level at the world bottom means no level sits above any shaped terrain.
        return MIN_Y;
    }

    // Surface-height queries report the bottom of the world
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return MIN_Y;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // Every entry is air, giving one air state per height step from MIN_Y, which matches
        // getBaseHeight reporting the bottom.
        BlockState[] states = new BlockState[HEIGHT];
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
        return new NoiseColumn(MIN_Y, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos, SamplerContext sampler) {
        info.add("Gravitia space (shaped by the chunk shaper)");
    }
}
