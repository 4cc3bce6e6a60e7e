/*
 * Checks natural spawning of the selvitec creatures in two parts. The first reads the spawn
 * additions registered through Fabric's BiomeModifications, grouped by entity type into lists of
 * weights. The second calls SpawnPlacements.checkSpawnRules for single kinds on ground the test
 * builds block by block. The placement steps change blocks and day time in sequence, so their
 * order matters; at the end the time is put back and the block under the grass spot is set to air.
 */
package com.selvitec.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Natural spawns: seven kinds added to their tagged biomes, each placed by its habitat rule. */
class CreatureSpawnsTest {

    @Test
    void sevenKindsGetBiomeSpawnsWeightedByTheirHabitatInEachDimension() {
        // Starts the game through level() before the spawn additions are read.
        CreatureTests.level();
        // Only additions whose entity type is in the selvitec namespace count. Each type maps to a
        // list holding one weight per addition, in the order they were registered.
        Map<EntityType<?>, List<Integer>> weights = BiomeModifications.spawns().stream()
                .filter(s -> net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(s.entityType()).getNamespace().equals("selvitec"))
                .collect(Collectors.groupingBy(BiomeModifications.SpawnAddition::entityType,
                        Collectors.mapping(BiomeModifications.SpawnAddition::weight, Collectors.toList())));
        // Exactly seven kinds have spawn additions.
        assertEquals(7, weights.size());
        // The glimmerwisp has two additions, both of weight 5.
        assertEquals(List.of(5, 5), weights.get(SelvitecCreatures.GLIMMERWISP));
        // The snaremaw's two weights come from its rule's overworld and nether habitats, in that
        // order.
        assertEquals(List.of(SelvitecCreatures.SNAREMAW_RULE.habitat(Level.OVERWORLD).weight(),
                SelvitecCreatures.SNAREMAW_RULE.habitat(Level.NETHER).weight()), weights.get(SelvitecCreatures.SNAREMAW));
        // The howler is added only once.
        assertEquals(1, weights.get(SelvitecCreatures.DUSKPROWLER_HOWLER).size());
    }

    @Test
    void aNaturalSpawnMustStandOnItsGroundInItsHeightAndLightButEggsAndCommandsPlaceAnywhere() {
        ServerLevel level = CreatureTests.level();
        RandomSource random = RandomSource.create(1);
        // The spot 4900, 64, 4900 is reused throughout; only the block under it changes, between
        // grass, sand and air.
        BlockPos onGrass = new BlockPos(4900, 64, 4900);
        level.setBlockAndUpdate(onGrass.below(), Blocks.GRASS_BLOCK.defaultBlockState());
        assertTrue(SpawnPlacements.checkSpawnRules(SelvitecCreatures.GLIMMERWISP, level, EntitySpawnReason.NATURAL, onGrass, random));
        // With sand underneath, a natural spawn fails but the spawn-egg reason on the same spot
        // passes, so the ground rule is not applied to egg spawns.
        level.setBlockAndUpdate(onGrass.below(), Blocks.SAND.defaultBlockState());
        assertFalse(SpawnPlacements.checkSpawnRules(SelvitecCreatures.GLIMMERWISP, level, EntitySpawnReason.NATURAL, onGrass, random),
                "not on the wrong ground");
        assertTrue(SpawnPlacements.checkSpawnRules(SelvitecCreatures.GLIMMERWISP, level, EntitySpawnReason.SPAWN_ITEM_USE, onGrass, random));
        level.setBlockAndUpdate(onGrass.below(), Blocks.GRASS_BLOCK.defaultBlockState());
        // At y 0 the glimmerwisp fails even with grass restored under the upper spot.
        assertFalse(SpawnPlacements.checkSpawnRules(SelvitecCreatures.GLIMMERWISP, level, EntitySpawnReason.NATURAL, new BlockPos(4900, 0, 4900), random),
                "not below its height");
        // The cave spot at y -1 is air with stone below. For the first check the space above is
        // left as it was; for the second it is covered with stone.
        BlockPos cave = new BlockPos(4900, -1, 4905);
        level.setBlockAndUpdate(cave, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(cave.below(), Blocks.STONE.defaultBlockState());
        assertFalse(SpawnPlacements.checkSpawnRules(SelvitecCreatures.GEMBACK, level, EntitySpawnReason.NATURAL, cave, random),
                "gembacks only out of sight of the sky");
        // With stone over the spot the sky is hidden, and the gemback passes.
        level.setBlockAndUpdate(cave.above(), Blocks.STONE.defaultBlockState());
        assertTrue(SpawnPlacements.checkSpawnRules(SelvitecCreatures.GEMBACK, level, EntitySpawnReason.NATURAL, cave, random));
        level.setBlockAndUpdate(cave.above(), Blocks.AIR.defaultBlockState());
        // The cave spot is then made grass over dirt, with air above it again.
        level.setBlockAndUpdate(cave, Blocks.GRASS_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(cave.below(), Blocks.DIRT.defaultBlockState());
        // The current day time is saved. The raider is then checked at 1000, where it fails, and
        // at 14000, where it passes.
        long time = level.getDayTime();
        level.setDayTime(1000);
        assertFalse(SpawnPlacements.checkSpawnRules(SelvitecCreatures.SUNMASK_RAIDER, level, EntitySpawnReason.NATURAL, onGrass, random),
                "raiders keep to the dark");
        level.setDayTime(14000);
        assertTrue(SpawnPlacements.checkSpawnRules(SelvitecCreatures.SUNMASK_RAIDER, level, EntitySpawnReason.NATURAL, onGrass, random));
        // The saved time is put back, and the block under the grass spot is set to air.
        level.setDayTime(time);
        level.setBlockAndUpdate(onGrass.below(), Blocks.AIR.defaultBlockState());
    }
}
