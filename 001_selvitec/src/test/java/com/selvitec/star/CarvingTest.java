/*
 * Tests Carving, which cuts terrain down chunk by chunk, and CarvingConfig, which loads Carving's
 * per-tick time budget and chunk cap from a JSON file. These settings are static, so defaults()
 * sets them back to 10 ms and 64 chunks after each test. Each test writes its file into a fresh
 * temporary directory.
 */
package com.selvitec.star;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The carving engine the strikes cut terrain with, and the budget its settings file gives it. */
class CarvingTest extends Launched {
    @TempDir
    Path dir;

    @AfterEach
    void defaults() {
        Carving.tuning(10, 64);
    }

    @Test
    void aCarveCutsNearestChunksFirstWithinItsCapResurfacesAndSparesTheCastersFooting() throws IOException {
        Path file = dir.resolve("carving.json");
        // Out-of-range values are clamped on load: 500 ms becomes 50, and a cap of 0 becomes 1.
        Files.writeString(file, "{\"tick_budget_ms\": 500, \"chunks_per_tick_cap\": 0}");
        CarvingConfig.load(file);
        assertEquals(50, Carving.budgetMs());
        assertEquals(1, Carving.chunksCap());
        // A 40-block disc cut down to y -10, its new top turned to glass, around a spared block.
        Vec3 centre = new Vec3(-69992, 0, 8);
        BlockPos spared = new BlockPos(-69988, -1, 8);
        // The first lambda gives each column's new floor: -10 within 40 blocks of the centre,
        // UNTOUCHED outside. The second picks the block for the new top, here glass.
        Carving carving = Carving.flatten(level, centre, 40,
                (x, z) -> Math.hypot(x + 69992, z - 8) <= 40 ? -10 : Carving.UNTOUCHED,
                (x, y, z, was) -> Blocks.GLASS.defaultBlockState(), spared);
        // tick(0) cuts only the centre's own chunk, which holds x -70000 to -69985.
        carving.tick(0);
        assertTrue(level.getBlockState(new BlockPos(-69992, -5, 8)).isAir());
        assertTrue(level.getBlockState(new BlockPos(-69992, -10, 8)).is(Blocks.GLASS));
        assertTrue(level.getBlockState(new BlockPos(-69992, -11, 8)).is(Blocks.STONE));
        // The spared block lies only 4 blocks from the centre, inside the disc, yet it keeps its
        // grass.
        assertTrue(level.getBlockState(spared).is(Blocks.GRASS_BLOCK));
        // None past the front; then one chunk a tick, the nearest next.
        assertTrue(level.getBlockState(new BlockPos(-70004, -5, 8)).is(Blocks.STONE));
        // With the cap at 1, each plain tick cuts one more chunk. The neighbour holding x -70004
        // comes before the one holding z 24.
        carving.tick();
        assertTrue(level.getBlockState(new BlockPos(-70004, -5, 8)).isAir());
        assertTrue(level.getBlockState(new BlockPos(-69992, -5, 24)).is(Blocks.STONE));
        while (!carving.done()) carving.tick();
        assertTrue(level.getBlockState(new BlockPos(-69992, -5, 24)).isAir());
        // x -70042 is 50 blocks from the centre, outside the 40-block disc, so it stays stone.
        assertTrue(level.getBlockState(new BlockPos(-70042, -5, 8)).is(Blocks.STONE));
    }

    @Test
    void aMissingSettingsFileIsWrittenAndABrokenOneKeepsTheDefaults() throws IOException {
        // The file is missing and so is its folder; load writes it with the defaults.
        Path file = dir.resolve("selvitec").resolve("carving.json");
        CarvingConfig.load(file);
        assertTrue(Files.readString(file).contains("\"tick_budget_ms\":10"));
        // Settings of 30 and 5 go back to 10 and 64 when the broken file is read. A parse failure
        // resets the defaults rather than keeping the current values.
        Carving.tuning(30, 5);
        Files.writeString(file, "[not an object");
        CarvingConfig.load(file);
        assertEquals(10, Carving.budgetMs());
        assertEquals(64, Carving.chunksCap());
    }
}
