/*
 * Checks the boss structures two ways on the shared test level. The first test post-processes a
 * Sunmask Grove piece by hand, once for the chunk with its campfire and once for an edge chunk. It
 * counts the posts and the Sunmasks and seer it places, and confirms the second call adds no
 * second tribe. The second test reads the structure, structure set and template pool registries to
 * confirm the mod's data decodes with the expected types. It then builds a
 * Structure.GenerationContext over groundUpTo(70), has the end monastery find its start and lays
 * that single piece. groundUpTo is a minimal ChunkGenerator reporting the same ground at every
 * column.
 */
package com.selvitec.creature.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.MapCodec;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.masked.MaskedSpawns;
import com.selvitec.creature.masked.SunmaskEntity;
import com.selvitec.creature.masked.SunmaskSeerEntity;
import com.selvitec.creature.structure.monastery.MonasteryPoolElement;
import com.selvitec.creature.structure.monastery.MonasteryStructure;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The boss structures: the Sunmask Grove laid out around its fire, with its tribe at home there, and the data that places them. */
class BossStructuresTest {

    @Test
    void theGroveLaysItsFireAndPostsAndSettlesItsTribeAroundThem() {
        ServerLevel level = CreatureTests.level();
        BlockPos centre = new BlockPos(5400, 0, 5400);
        // Built straight from its centre; postProcess is called directly below instead of through
        // world generation.
        SunmaskGrovePieces.GrovePiece grove = new SunmaskGrovePieces.GrovePiece(centre);
        // What world generation does with the piece in the chunk that holds its fire.
        grove.postProcess(level, null, null, RandomSource.create(3), grove.getBoundingBox(), ChunkPos.containing(centre), centre);
        assertTrue(level.getBlockState(centre).is(Blocks.CAMPFIRE));
        int posts = 0;
        // Scans a 15 by 15 square at the fire's height, from -7 to +7 on both axes, for stripped
        // acacia posts.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-7, 0, -7), centre.offset(7, 0, 7))) {
            if (level.getBlockState(p).is(Blocks.STRIPPED_ACACIA_LOG)) posts++;
        }
        assertEquals(SunmaskGrovePieces.POSTS, posts);
        AABB round = new AABB(centre).inflate(SunmaskGrovePieces.RADIUS);
        var tribe = level.getEntitiesOfClass(SunmaskEntity.class, round);
        // Three Sunmasks plus one seer, all within RADIUS of the centre.
        assertEquals(3, tribe.size());
        // Only the first Sunmask's home is compared.
        assertEquals(centre, tribe.get(0).getHomePosition(), "they keep to the grove");
        assertEquals(1, level.getEntitiesOfClass(SunmaskSeerEntity.class, round).size());

        // A chunk of the grove without the fire lays its part and no second tribe.
        BoundingBox edge = new BoundingBox(centre.getX() + 1, -1, centre.getZ() - 7, centre.getX() + 7, 3, centre.getZ() + 7);
        // The edge box runs from x centre+1 to centre+7, leaving out the campfire column, and the
        // chunk passed lies five blocks east of the centre; the tribe count must stay at 3.
        grove.postProcess(level, null, null, RandomSource.create(4), edge, ChunkPos.containing(centre.offset(5, 0, 0)), centre);
        assertEquals(3, level.getEntitiesOfClass(SunmaskEntity.class, round).size());
        // Clears the area and then fills the grove's volume up to 3 blocks above with air, so
        // later tests on this level meet none of it.
        CreatureTests.clear(5400, 0, 5400, 12);
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-7, 0, -7), centre.offset(7, 3, 7))) level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
    }

    /** A generator whose ground is solid up to the given height everywhere, as world generation hands structures one. */
    private static ChunkGenerator groundUpTo(int top) {
        // Only the height and column queries take part in placing a start here; the other methods
        // return null or do nothing because the test never builds terrain with this generator.
        return new ChunkGenerator(null) {
            protected MapCodec<? extends ChunkGenerator> codec() { return null; }
            public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState, StructureManager structures,
                                                               BiomeManager biomes, WorldGenRegion level, Set<Holder<Biome>> generationBiomes) { return null; }
            public void spawnOriginalMobs(WorldGenRegion region) {}
            // A 384-block-tall world starting at y -64, with sea level set at the very bottom.
            public int getGenDepth() { return 384; }
            public int getMinY() { return -64; }
            public int getSeaLevel() { return -64; }
            // Heightmaps report the first free block, one above the top solid one; for top 70 this
            // gives 71, the minY the start piece is expected at.
            public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return top + 1; }
            public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
                // A column of two stone blocks starting at top - 1, so for top 70 the blocks at 69
                // and 70 are solid.
                return new NoiseColumn(top - 1, new BlockState[] {Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState()});
            }
            public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos, SamplerContext sampler) {}
        };
    }

    @Test
    void theStructuresTheirSetsAndPoolsAreReadAndTheEndMonasteryRisesFromItsStartPool() {
        ServerLevel level = CreatureTests.level();
        RegistryAccess access = level.registryAccess();
        // Each structure file, decoded at the start with its type's codec.
        Registry<Structure> structures = access.lookupOrThrow(Registries.STRUCTURE);
        // Looks each structure up by mod id and compares its type with the registered structure
        // type, which fails if the file decoded as another type.
        Structure grove = structures.getValue(SelvitecMaxMod.id("sunmask_grove"));
        assertEquals(SelvitecStructures.SUNMASK_GROVE, grove.type());
        assertEquals(SelvitecStructures.MONASTERY, structures.getValue(SelvitecMaxMod.id("monastery")).type());
        Structure end = structures.getValue(SelvitecMaxMod.id("end_monastery"));
        assertEquals(SelvitecStructures.END_MONASTERY, end.type());
        // The sets that masked mobs keep away from; the groves' one holds the grove.
        Registry<StructureSet> sets = access.lookupOrThrow(Registries.STRUCTURE_SET);
        // Only the sets in the mod's own namespace are checked for registration; any others in
        // AVOIDED_STRUCTURE_SETS are skipped.
        MaskedSpawns.AVOIDED_STRUCTURE_SETS.stream().filter(id -> id.getNamespace().equals(SelvitecMaxMod.MOD_ID))
                .forEach(id -> assertTrue(sets.containsKey(id), id.toString()));
        // The grove set's first entry must be the same grove structure found above.
        assertEquals(grove, sets.getValue(SelvitecMaxMod.id("sunmask_groves")).structures().getFirst().value());
        // Every pool that each monastery names in its folder.
        Registry<StructureTemplatePool> pools = access.lookupOrThrow(Registries.TEMPLATE_POOL);
        // Each monastery folder needs a start_pool and every pool that poolOrder lists for it.
        for (String folder : List.of(MonasteryStructure.FOLDER, MonasteryStructure.END_FOLDER)) {
            assertTrue(pools.containsKey(SelvitecMaxMod.id(folder + "/start_pool")), folder);
            MonasteryStructure.poolOrder(folder).keySet().forEach(pool -> assertTrue(pools.containsKey(pool), pool.toString()));
        }

        // World generation asks the end monastery for its start in an End highlands chunk with ground up to 70 ...
        ChunkPos chunk = new ChunkPos(350, 350);
        // Uses a fixed End highlands biome, a fresh random state and template manager, seed 1 and
        // a biome check that accepts every biome.
        Structure.GenerationContext context = new Structure.GenerationContext(access, groundUpTo(70),
                new FixedBiomeSource(access.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.END_HIGHLANDS)), new RandomState(),
                new StructureTemplateManager(), new WorldgenRandom(new LegacyRandomSource(0L)), 1L, chunk, level, biome -> true);
        // orElseThrow fails the test if the end monastery finds no valid point.
        List<StructurePiece> pieces = end.findValidGenerationPoint(context).orElseThrow().getPiecesBuilder().pieces();
        // ... and lays its start pool's one piece on that ground, which it post-processes as it does the grove's.
        PoolElementStructurePiece start = assertInstanceOf(PoolElementStructurePiece.class, pieces.getFirst());
        assertEquals(1, pieces.size(), "the blank start has no jigsaws to grow from");
        assertInstanceOf(MonasteryPoolElement.class, start.getElement());
        // 71 is the height groundUpTo(70) reports, so the piece sits on top of the ground.
        assertEquals(71, start.getBoundingBox().minY());
        // Post-processes the piece's whole box in the same chunk, with its own position as the
        // pivot.
        start.postProcess(level, null, null, RandomSource.create(3), start.getBoundingBox(), chunk, start.getPosition());
        assertTrue(level.getBlockState(start.getPosition()).isAir(), "its placeholder template is blank");
    }
}
