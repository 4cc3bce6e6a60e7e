package com.selvitec.star.gravitia.lib;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.mixin.MinecraftServerAccessor;
import com.selvitec.star.gravitia.GravitiaChunkGenerator;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.VillageSiege;
import net.minecraft.world.entity.npc.CatSpawner;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTraderSpawner;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.PatrolSpawner;
import net.minecraft.world.level.levelgen.PhantomSpawner;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;

/**
 * Rebuilds loaded levels in place: closes them, deletes or replaces their chunk data, and creates
 * them again with Gravitia's generator.
 */
public final class GravitiaWorlds {
    /**
     * The world half is wired.
     */
    public static final boolean WIRED = true;

    /**
     * System property naming a root directory; when set, only worlds under it that carry
     * {@link #TEST_MARKER} may be rebuilt.
     */
    public static final String TEST_ROOT_PROPERTY = "selvitec_gravitia_test_root";

    /**
     * Marker file a world must contain to be rebuilt in a test run.
     */
    public static final String TEST_MARKER = "selvitec-gravitia-test-world";

    /**
     * The per-dimension directories a rebuild deletes or moves. Nothing else under a dimension's
     * directory is touched.
     */
    private static final List<String> CHUNK_DATA = List.of("region", "entities", "poi");

    /**
     * Static helpers only; never instantiated.
     */
    private GravitiaWorlds() {}

    public enum Dragon { GONE }

    /**
     * @return Whether the world half is wired.
     */
    public static boolean isWired() {
        return WIRED;
    }

    /**
     * Records the build height range of an existing level and the shaper it uses in
     * {@link WorldShapes}.
     */
    public static void adopt(final ServerLevel level, final WorldShape shape, final String shaperId) {
        // Min and max Y are read from the level at call time. The custom flag is true only when
        // shape is CUSTOM, so a null shape records false.
        WorldShapes.put(level.dimension(), new WorldShapes.Entry(
            level.getMinY(),
            level.getMaxY(),
            shape == WorldShape.CUSTOM,
            shaperId));
    }

    /**
     * Saves the staging level's chunks; the returned future is already complete.
     */
    public static CompletableFuture<Void> stageSaved(final MinecraftServer server, final ServerLevel stage) {
        // save(true) flushes synchronously, so the future is complete only after the chunks are on
        // disk. Anything chained on it runs after the save.
        final long mark = System.nanoTime();
        stage.getChunkSource().save(true);
        took("stage save", mark);
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Closes both levels, replaces the chunk data of {@code from} with that of {@code stage}, and
     * creates both levels again, {@code from} with Gravitia's generator.
     *
     * @return The rebuilt level, or {@code null} after writing diagnostics if it was refused.
     */
    public static ServerLevel swap(
        final MinecraftServer server,
        final ResourceKey<Level> from,
        final ResourceKey<Level> stage,
        final WorldShape shape,
        final String shaperId,
        final Dragon dragon,
        final boolean keepPlayers
    ) {
        final MinecraftServerAccessor access = (MinecraftServerAccessor) server;

        final Path worldRoot = worldRoot(server);

        final Path fromDir = guardedDimensionDir(server, worldRoot, from);

        final Path stageDir = guardedDimensionDir(server, worldRoot, stage);

        // Both directories are checked before either level is touched, so a refusal leaves both
        // levels loaded.
        if (fromDir == null || stageDir == null) return null;

        final ServerLevel fromLevel = server.getLevel(from);

        final ServerLevel stageLevel = server.getLevel(stage);

        // This returns before anything is closed, so a missing level changes nothing.
        if (fromLevel == null || stageLevel == null) {
            SelvitecMaxMod.LOGGER.error("Gravitia swap of {} into {}: {} is not loaded",
                stage.identifier(),
                from.identifier(),
                fromLevel == null ? from.identifier() : stage.identifier());

            return null;
        }

        // The open levels hold their chunk storage. Closing both first lets the delete and move
        // act on files nothing else is writing.
        long mark = System.nanoTime();

        // Close and notify before any chunk storage is deleted or moved.
        closeLevel(server, fromLevel);

        took("close " + from.identifier(), mark);

        mark = System.nanoTime();

        closeLevel(server, stageLevel);

        took("close " + stage.identifier(), mark);

        // Delete the old chunk data before moving the staged data into it.
        mark = System.nanoTime();

        // Files.move without REPLACE_EXISTING throws if the target exists, so the old directories
        // must be gone first. A failed delete is only logged and then shows up as a move failure
        // below.
        deleteChunkData(worldRoot, fromDir);

        took("delete", mark);

        for (final String data : CHUNK_DATA) {
            final Path source = checked(worldRoot, stageDir.resolve(data));

            final Path target = checked(worldRoot, fromDir.resolve(data));

            // Chunk data the stage never wrote is skipped, and that directory then stays absent
            // under the target.
            if (source == null || target == null || !Files.isDirectory(source)) continue;

            try {
                Files.move(source, target);
            } catch (final IOException exception) {
                SelvitecMaxMod.LOGGER.error("Gravitia could not move {} into {}", source, target, exception);

                // After a failed move, both levels are created again from their registered stems.
                createLevel(access, server, stage, stemOf(server, stage));

                createLevel(access, server, from, stemOf(server, from));

                return null;
            }
        }

        // The stage comes back with its own registered stem, not Gravitia's generator.
        final LevelStem stemStage = stemOf(server, stage);

        mark = System.nanoTime();

        // The stage is created before the rebuilt level.
        createLevel(access, server, stage, stemStage);

        final ServerLevel gravitia = createLevel(access, server, from, gravitiaStem(server, from));

        took("create", mark);

        return gravitia;
    }

    /**
     * Closes one loaded level, deletes its chunk data and creates it again with Gravitia's
     * generator.
     *
     * @return The rebuilt level, or {@code null} if it was absent or refused.
     */
    public static ServerLevel remake(
        final MinecraftServer server,
        final ResourceKey<Level> dimension,
        final WorldShape shape,
        final String shaperId,
        final Dragon dragon,
        final boolean keepPlayers
    ) {
        final Path worldRoot = worldRoot(server);

        final Path dimensionDir = guardedDimensionDir(server, worldRoot, dimension);

        if (dimensionDir == null) return null;

        final ServerLevel replaced = server.getLevel(dimension);

        if (replaced == null) {
            SelvitecMaxMod.LOGGER.error("Gravitia remake of {}: it is not loaded", dimension.identifier());

            return null;
        }

        // Close first so the deleted files are not held open by the level.
        closeLevel(server, replaced);

        deleteChunkData(worldRoot, dimensionDir);

        return createLevel(
            (MinecraftServerAccessor) server,
            server,
            dimension,
            gravitiaStem(server, dimension));
    }

    /**
     * Closes a loaded level and creates it again with Gravitia's generator, keeping its chunk data.
     */
    public static ServerLevel reattach(final MinecraftServer server, final ServerLevel removed) {
        // The key is taken before close so it is still available to create the level again.
        final ResourceKey<Level> dimension = removed.dimension();

        closeLevel(server, removed);

        return createLevel(
            (MinecraftServerAccessor) server,
            server,
            dimension,
            gravitiaStem(server, dimension));
    }

    private static Path guardedDimensionDir(
        final MinecraftServer server,
        final Path worldRoot,
        final ResourceKey<Level> dimension
    ) {
        final LevelStorageSource.LevelStorageAccess storage = ((MinecraftServerAccessor) server).selvitec$storageSource();

        // The path is normalized so the prefix check below compares real name elements.
        final Path dimensionDir = storage.getDimensionPath(dimension).toAbsolutePath().normalize();

        // Path.startsWith compares whole name elements, so a sibling directory such as "world2" is
        // not treated as inside "world".
        if (!dimensionDir.startsWith(worldRoot)) {
            SelvitecMaxMod.LOGGER.error(
                "Gravitia refuses {}: its directory {} is outside the running world {}",
                dimension.identifier(),
                dimensionDir,
                worldRoot);

            return null;
        }

        // This is read on every call. When the property is unset, only the world-root check
        // applies.
        final String testRoot = System.getProperty(TEST_ROOT_PROPERTY);

        if (testRoot != null) {
            final Path allowed = Path.of(testRoot).toAbsolutePath().normalize();

            // Both conditions must hold. The marker must be a regular file directly in the world
            // root; a directory with that name does not count.
            if (!worldRoot.startsWith(allowed)
                || !Files.isRegularFile(worldRoot.resolve(TEST_MARKER))) {
                SelvitecMaxMod.LOGGER.error(
                    "Gravitia refuses {} in a test run: the world {} is not a test world under {}",
                    dimension.identifier(),
                    worldRoot,
                    allowed);

                return null;
            }
        }

        return dimensionDir;
    }

    /**
     * @return The normalized absolute root of the running world.
     */
    private static Path worldRoot(final MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
    }

    /**
     * @return The normalized path if it is under {@code worldRoot}; otherwise logs and returns
     * {@code null}.
     */
    private static Path checked(final Path worldRoot, final Path path) {
        // Normalizing removes ".." segments before the prefix check.
        final Path normal = path.toAbsolutePath().normalize();

        if (!normal.startsWith(worldRoot)) {
            SelvitecMaxMod.LOGGER.error(
                "Gravitia refuses to touch {}: outside the running world {}",
                normal,
                worldRoot);

            return null;
        }

        return normal;
    }

    /**
     * Deletes {@link #CHUNK_DATA} under {@code dimensionDir}, each checked against
     * {@code worldRoot}. A missing directory is skipped; a failure is logged.
     */
    private static void deleteChunkData(final Path worldRoot, final Path dimensionDir) {
        for (final String data : CHUNK_DATA) {
            final Path path = checked(worldRoot, dimensionDir.resolve(data));

            // A missing directory means there is nothing to delete.
            if (path == null || !Files.exists(path)) continue;

            try {
                // Without FOLLOW_LINKS, a symbolic link is visited as a file, so the link is
                // deleted and its target is left alone.
                Files.walkFileTree(path, new SimpleFileVisitor<>() {
                    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    // Directories are deleted only after their contents, because Files.delete
                    // fails on a non-empty directory.
                    public FileVisitResult postVisitDirectory(final Path dir, final IOException error) throws IOException {
                        // Rethrowing ends the walk for this entry. The catch below logs it, and
                        // the next name in CHUNK_DATA is still processed.
                        if (error != null) throw error;

                        Files.delete(dir);

                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (final IOException exception) {
                SelvitecMaxMod.LOGGER.error("Gravitia could not delete {}", path, exception);
            }
        }
    }

    /**
     * Logs how long one step took.
     */
    private static void took(final String phase, final long startedNanos) {
        // The result is truncated to whole milliseconds; for example, 2_499_999 ns logs as 2.
        SelvitecMaxMod.LOGGER.info(
            "Gravitia {} took {} ms",
            phase,
            (System.nanoTime() - startedNanos) / 1_000_000L);
    }

    /**
     * Closes one level and fires the unload event even if the close fails.
     */
    private static void closeLevel(final MinecraftServer server, final ServerLevel level) {
        try {
            level.close();
        } catch (final IOException exception) {
            // The failure is only logged; the caller goes on to delete or move the data anyway.
            SelvitecMaxMod.LOGGER.error("Gravitia could not close {} cleanly", level.dimension().identifier(), exception);
        }

        // Fired even after a failed close so listeners drop the old level before its replacement
        // loads.
        ServerLevelEvents.UNLOAD.invoker().onLevelUnload(server, level);
    }

    /**
     * Builds a stem with the dimension's type and Gravitia's generator over a fixed biome.
     */
    private static LevelStem gravitiaStem(final MinecraftServer server, final ResourceKey<Level> dimension) {
        // Only the dimension type is kept from the registered stem; the generator is replaced.
        final LevelStem fresh = stemOf(server, dimension);

        // This throws if the gravitia_space biome is not registered.
        final Holder<Biome> biome = server.registryAccess()
            .lookupOrThrow(Registries.BIOME)
            .getOrThrow(ChunkShaper.biomeKey("gravitia_space"));

        return new LevelStem(
            fresh.type(),
            new GravitiaChunkGenerator(new FixedBiomeSource(biome)));
    }

    /**
     * @return The registered stem for {@code dimension}.
     */
    private static LevelStem stemOf(final MinecraftServer server, final ResourceKey<Level> dimension) {
        // The stem key reuses the level key's identifier.
        final ResourceKey<LevelStem> stemKey = ResourceKey.create(Registries.LEVEL_STEM, dimension.identifier());

        return server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM).getValue(stemKey);
    }

    /**
     * Creates a level from one stem, registers it with the server and fires the load event.
     *
     * <p>Only the overworld receives vanilla special spawners.
     */
    private static ServerLevel createLevel(
        final MinecraftServerAccessor access,
        final MinecraftServer server,
        final ResourceKey<Level> dimension,
        final LevelStem stem
    ) {
        final WorldData worldData = access.selvitec$worldData();

        // ResourceKey instances are interned, so reference equality matches the overworld key.
        final boolean overworld = dimension == Level.OVERWORLD;

        // Other dimensions get derived data that reads through to the overworld data rather than
        // their own copy.
        final ServerLevelData data = overworld
            ? worldData.overworldData()
            : new DerivedLevelData(worldData, worldData.overworldData());

        final long seed = BiomeManager.obfuscateSeed(server.getWorldGenSettings().options().seed());

        final List<CustomSpawner> spawners = overworld
            ? List.of(
                new PhantomSpawner(),
                new PatrolSpawner(),
                new CatSpawner(),
                new VillageSiege(),
                new WanderingTraderSpawner(server.getDataStorage()))
            : List.of();

        final ServerLevel level = new ServerLevel(
            server,
            access.selvitec$executor(),
            access.selvitec$storageSource(),
            data,
            dimension,
            stem,
            worldData.isDebugWorld(),
            seed,
            spawners,
            true);

        // This replaces the closed level's entry. It must happen before the load event so
        // listeners calling getLevel see the new level.
        access.selvitec$levels().put(dimension, level);

        ServerLevelEvents.LOAD.invoker().onLevelLoad(server, level);

        SelvitecMaxMod.LOGGER.info("Gravitia made {} again from its generator", dimension.identifier());

        return level;
    }
}
