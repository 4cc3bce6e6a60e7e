/*
 * Turns a world into GravitiaSpace on the server tick after launch queues it. begin moves every
 * player in that world into the black world, then either remakes the world at once or, for the
 * Overworld with the stage loaded, waits SETTLE_TICKS. It then flushes both worlds' chunks and
 * swaps the stage in through finishOverworld. Each finished remake goes through record, which
 * bumps the per-world count in the saved ledger, mirrors it into SAVED and sends a snapshot to
 * every online player. Held players stay pinned in the black world until their hold tick passes
 * and their world has left SAVING; then returnPlayer places them back.
 */
package com.selvitec.star.gravitia;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.network.SelvitecNetwork;
import com.selvitec.spell.SpellEngine;
import com.selvitec.star.gravitia.lib.GravitiaWorlds;
import com.selvitec.star.gravitia.lib.WorldShape;
import com.selvitec.star.gravitia.lib.WorldShapers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Remakes a world as GravitiaSpace. Every player in the world is moved into the
 * <b>black world</b> and held there while the world is rebuilt, then returned.
 * The Overworld is swapped with the prepared stage once both have been written
 * to disk; other worlds are remade directly. Each remake is counted per world in
 * a saved ledger.
 */
public final class GravitiaDriver {

    /** The empty world the caster rests in between the delete and the rebuild. */
    public static final ResourceKey<Level> BLACK = ResourceKey.create(Registries.DIMENSION, id("black"));

    /**
     * Shaper id that init registers and that every adopt, remake and swap call passes on, so they
     * all name the same shaper.
     */
    private static final String SHAPER = "selvitec:gravitia_space";
    /**
     * Entity tags on the player: HELD marks a player frozen by hold, and HELD_INVULNERABLE records
     * that the player was already permanently invulnerable before the hold, so returnPlayer can
     * put that flag back as it was.
     */
    private static final String HELD = "selvitec_gravitia_held";
    private static final String HELD_INVULNERABLE = "selvitec_gravitia_held_invulnerable";

    /**
     * One ledger entry, stored under the keys epoch, aim_x and aim_z.
     */
    private static final Codec<Epoch> EPOCH_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("epoch").forGetter(Epoch::epoch),
            Codec.FLOAT.fieldOf("aim_x").forGetter(Epoch::aimX),
            Codec.FLOAT.fieldOf("aim_z").forGetter(Epoch::aimZ)
    ).apply(i, Epoch::new));

    /**
     * The ledger is saved as one map under "worlds", keyed by the dimension identifier string.
     */
    private static final Codec<Ledger> LEDGER_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, EPOCH_CODEC).fieldOf("worlds").forGetter(l -> l.worlds)
    ).apply(i, Ledger::new));

    private static final SavedDataType<Ledger> LEDGER = new SavedDataType<>(
            id("gravitia_worlds"), Ledger::new, LEDGER_CODEC, null);

    /** Live ledger copies, rebuilt on Overworld load. */
    private static final Map<ResourceKey<Level>, Epoch> SAVED = new ConcurrentHashMap<>();

    /**
     * Remakes queued by launch, one per dimension; a second launch for the same world before the
     * next tick replaces the first, and insertion order sets the order in which tick begins them.
     */
    private static final Map<ResourceKey<Level>, Pending> PENDING = new LinkedHashMap<>();
    /**
     * Hold records keyed by player UUID, kept only in memory, so a player found in the black world
     * after a restart has no record and is sent to the Overworld.
     */
    private static final Map<UUID, Held> HELD_PLAYERS = new HashMap<>();

    /**
     * Requests for the black world or the stage itself are ignored; aim values are narrowed to
     * float to match the ledger.
     */
    static void launch(ServerLevel level, GravitiaSpell spell, double aimX, double aimZ, int delay) {
        if (level.dimension() == BLACK || level.dimension() == GravitiaStage.KEY) return;
        PENDING.put(level.dimension(), new Pending(spell, (float) aimX, (float) aimZ, delay));
    }

    /**
     * While a dimension is in SAVING, its held players are not released whatever their hold tick;
     * SETTLING keeps the tick at which each such Overworld remake began.
     */
    private static final Set<ResourceKey<Level>> SAVING = new HashSet<>();
    private static final Map<ResourceKey<Level>, Settling> SETTLING = new LinkedHashMap<>();
    /**
     * Example: a remake begun at tick 1000 starts its disk flush on tick 1060. DISK_SECONDS caps
     * the wait for both flushes before the swap goes ahead anyway.
     */
    private static final int SETTLE_TICKS = 60;
    private static final int DISK_SECONDS = 30;

    private GravitiaDriver() {
    }

    public static void init() {
        GravitiaChunkGenerator.register();
        WorldShapers.register(SHAPER, GravitiaChunkShaper.INSTANCE);

        GravitiaStage.init();

        // On Overworld load SAVED is rebuilt from the ledger, so later loads in the same session
        // are matched against fresh data.
        ServerLevelEvents.LOAD.register((server, level) -> {
            if (level.dimension() == Level.OVERWORLD) {
                SAVED.clear();
                server.getDataStorage().computeIfAbsent(LEDGER).worlds
                        .forEach((name, epoch) -> SAVED.put(ResourceKey.create(Registries.DIMENSION, Identifier.parse(name)), epoch));
            }
            // A remade world whose generator is no longer a GravitiaChunkGenerator goes to
            // reattach instead; the stage and the other remade worlds are adopted with the
            // GravitiaSpace shaper.
            if (level.dimension() == GravitiaStage.KEY || SAVED.containsKey(level.dimension())) {
                if (SAVED.containsKey(level.dimension())
                        && !(level.getChunkSource().getGenerator() instanceof GravitiaChunkGenerator)) {
                    GravitiaWorlds.reattach(server, level);
                    return;
                }
                GravitiaWorlds.adopt(level, WorldShape.CUSTOM, SHAPER);
            }
        });

        // Joining players get the current world list at once; record covers players already
        // online.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SelvitecNetwork.sendToClient(handler.getPlayer(), snapshot(server)));
        ServerTickEvents.END_SERVER_TICK.register(GravitiaDriver::tick);
        // Static maps outlive a server in the same process, so everything is cleared to keep one
        // session's queues and holds out of the next.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            SAVED.clear();
            PENDING.clear();
            HELD_PLAYERS.clear();
            SAVING.clear();
            SETTLING.clear();
        });
    }

    static void tick(MinecraftServer server) {
        if (!PENDING.isEmpty()) {
            // Works on a copy and clears the queue first, so a launch made while a remake begins
            // lands in PENDING for the next tick instead of changing the map being walked.
            Map<ResourceKey<Level>, Pending> batch = new LinkedHashMap<>(PENDING);
            PENDING.clear();
            batch.forEach((dimension, pending) -> begin(server, dimension, pending));
        }
        settle(server);
        returnHeldPlayers(server);
    }

    private static void begin(MinecraftServer server, ResourceKey<Level> dimension, Pending pending) {
        ServerLevel level = server.getLevel(dimension);
        ServerLevel black = server.getLevel(BLACK);
        if (level == null || black == null) {
            SelvitecMaxMod.LOGGER.error("Gravitia could not remake {}: {}", dimension.identifier(),
                    black == null ? "the black world is missing" : "it is not loaded");
            return;
        }

        // The hold tick is the current tick plus the spell's delay: with delay 40 at tick 500,
        // players stay through tick 540 and are released on the first tick after it.
        moveAll(level, black, server.getTickCount() + pending.delay());
        SpellEngine.cancelAllIn(level, pending.spell());
        ServerLevel stage = server.getLevel(GravitiaStage.KEY);
        // Only the Overworld with a loaded stage takes the slow swap path; it is marked SAVING at
        // once so its players stay held across the whole wait.
        if (dimension == Level.OVERWORLD && stage != null) {
            SAVING.add(dimension);
            SETTLING.put(dimension, new Settling(pending, server.getTickCount()));
        } else if (GravitiaWorlds.remake(server, dimension, WorldShape.CUSTOM, SHAPER,
                GravitiaWorlds.Dragon.GONE, false) != null) {
            record(server, dimension, pending);
        } else {
            SelvitecMaxMod.LOGGER.error("Gravitia could not remake {}", dimension.identifier());
        }
    }

    private static void settle(MinecraftServer server) {
        if (SETTLING.isEmpty()) return;
        // Iterates a copy because entries are removed from SETTLING inside the loop.
        Map<ResourceKey<Level>, Settling> waiting = new LinkedHashMap<>(SETTLING);
        waiting.forEach((dimension, settling) -> {
            if (server.getTickCount() - settling.since() < SETTLE_TICKS) return;
            SETTLING.remove(dimension);
            ServerLevel level = server.getLevel(dimension);
            ServerLevel stage = server.getLevel(GravitiaStage.KEY);
            // Without the world or the stage there is nothing to swap; dropping SAVING lets the
            // held players go home.
            if (level == null || stage == null) {
                SAVING.remove(dimension);
                return;
            }
            long start = System.nanoTime();
            // Both chunk maps are flushed; after DISK_SECONDS the future completes with null, and
            // neither the flush result nor its error is looked at, so the swap still goes ahead.
            // Passing server as the executor runs both callbacks on the server thread.
            CompletableFuture.allOf(level.getChunkSource().chunkMap.synchronize(true),
                            stage.getChunkSource().chunkMap.synchronize(true))
                    .completeOnTimeout(null, DISK_SECONDS, TimeUnit.SECONDS)
                    .whenCompleteAsync((written, error) -> {
                        SelvitecMaxMod.LOGGER.info("Gravitia waited {} ms for the disk",
                                (System.nanoTime() - start) / 1_000_000L);
                        GravitiaWorlds.stageSaved(server, stage).whenCompleteAsync(
                                (result, failed) -> finishOverworld(server, dimension, settling.pending(), failed),
                                server);
                    }, server);
        });
    }

    private static void finishOverworld(MinecraftServer server, ResourceKey<Level> dimension, Pending pending, Throwable error) {
        // A false remove means the entry was cleared, as on server stop, between the flush and
        // now, so nothing is swapped.
        if (!SAVING.remove(dimension)) return;
        if (error != null) SelvitecMaxMod.LOGGER.error("Gravitia could not write the stage out", error);
        ServerLevel current = server.getLevel(dimension);
        ServerLevel black = server.getLevel(BLACK);
        if (current == null || black == null) return;
        // Catches anyone who entered the Overworld during the wait; players already held keep
        // their earlier hold tick.
        moveAll(current, black, server.getTickCount() + pending.delay());
        GravitiaStage.reset();
        // If the swap returns null the world is remade in place instead; only when both return
        // null is nothing recorded.
        ServerLevel remade = GravitiaWorlds.swap(server, dimension, GravitiaStage.KEY,
                WorldShape.CUSTOM, SHAPER, GravitiaWorlds.Dragon.GONE, false);
        if (remade == null) {
            remade = GravitiaWorlds.remake(server, dimension, WorldShape.CUSTOM, SHAPER,
                    GravitiaWorlds.Dragon.GONE, false);
        }
        if (remade == null) SelvitecMaxMod.LOGGER.error("Gravitia could not remake {}", dimension.identifier());
        else record(server, dimension, pending);
    }

    /** Current remake count of the world, 0 if it was never remade. */
    public static int epochOf(MinecraftServer server, ResourceKey<Level> dimension) {
        // Reads the saved ledger directly by identifier string, not the SAVED mirror.
        Epoch epoch = server.getDataStorage().computeIfAbsent(LEDGER).worlds.get(dimension.identifier().toString());
        return epoch == null ? 0 : epoch.epoch();
    }

    private static void record(MinecraftServer server, ResourceKey<Level> dimension, Pending pending) {
        Ledger ledger = server.getDataStorage().computeIfAbsent(LEDGER);
        String name = dimension.identifier().toString();
        Epoch previous = ledger.worlds.get(name);
        // The first remake counts as 1, each later one adds one to the stored count, and the aim
        // is replaced with this launch's.
        Epoch epoch = new Epoch(previous == null ? 1 : previous.epoch() + 1,
                pending.aimX(), pending.aimZ());
        ledger.worlds.put(name, epoch);
        // Marks the ledger for the next save; without it the new count would be lost on restart.
        ledger.setDirty();
        SAVED.put(dimension, epoch);

        ServerLevel made = server.getLevel(dimension);
        // Binds the new level to the GravitiaSpace shaper; skipped when the world is not loaded.
        if (made != null) GravitiaWorlds.adopt(made, WorldShape.CUSTOM, SHAPER);

        // Send the updated world list to every online player.
        GravitiaSyncPayload sync = snapshot(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) SelvitecNetwork.sendToClient(player, sync);
        SelvitecMaxMod.LOGGER.info("Gravitia deleted {} and made it again as the GravitiaSpace city (remake {})",
                name, epoch.epoch());
    }

    /**
     * The list of GravitiaSpace worlds with their epoch and aim, plus the box
     * seed and height range for worlds that are loaded.
     */
    static GravitiaSyncPayload snapshot(MinecraftServer server) {
        // Each entry is a float array of epoch, aimX, aimZ and a flag. Flag 0 ends the array when
        // the world is unloaded or has no box; flag 1 is followed by the seed split into high and
        // low parts, then minY and maxY, eight values in all.
        Map<String, float[]> worlds = new LinkedHashMap<>();
        SAVED.forEach((dimension, epoch) -> {
            ServerLevel level = server.getLevel(dimension);
            GravitiaSpaceBox box = level == null ? null : GravitiaChunkShaper.boxOf(level);
            worlds.put(dimension.identifier().toString(), box == null
                    ? new float[] {epoch.epoch(), epoch.aimX(), epoch.aimZ(), 0f}
                    : new float[] {epoch.epoch(), epoch.aimX(), epoch.aimZ(), 1f,
                    GravitiaSyncPayload.high(box.seed), GravitiaSyncPayload.low(box.seed),
                    box.minY, box.maxY});
        });
        return new GravitiaSyncPayload(worlds);
    }

    private static void moveAll(ServerLevel from, ServerLevel to, int until) {
        // Copies the list because teleporting a player out changes from.players().
        for (ServerPlayer player : List.copyOf(from.players())) {
            if (player.isRemoved()) continue;
            player.stopRiding();
            Held previous = HELD_PLAYERS.get(player.getUUID());
            // A player already held keeps its earlier hold tick, so a second move does not extend
            // the wait; the stored position is the spot in the old world that returnPlayer later
            // starts from.
            HELD_PLAYERS.put(player.getUUID(), new Held(from.dimension(), player.position(),
                    player.getYRot(), player.getXRot(), previous != null ? previous.until() : until));
            // Arrives at the same coordinates in the target world with no motion.
            player.teleport(new TeleportTransition(to, player.position(), Vec3.ZERO,
                    player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
            hold(player);
            restoreFlight(player);
        }
    }

    private static void returnHeldPlayers(MinecraftServer server) {
        ServerLevel black = server.getLevel(BLACK);
        if (black == null || black.players().isEmpty()) return;
        int now = server.getTickCount();
        for (ServerPlayer player : List.copyOf(black.players())) {
            Held held = HELD_PLAYERS.get(player.getUUID());
            // A held player stays while its world is still being saved or until its hold tick has
            // passed.
            if (held != null && (SAVING.contains(held.dimension()) || now <= held.until())) {
                // Still waiting for the world: keep the player pinned at the held spot.
                hold(player);
                // Pulls the player back once it drifts more than half a block, 0.25 being the
                // squared distance.
                if (held.position() != null && player.position().distanceToSqr(held.position()) > 0.25)
                    player.connection.teleport(held.position().x, held.position().y, held.position().z,
                            player.getYRot(), player.getXRot());
                continue;
            }
            if (held != null && now <= held.until()) continue;
            // Players with no hold record are sent to the Overworld with no stored position, so
            // they land near its respawn point.
            HELD_PLAYERS.remove(player.getUUID());
            returnPlayer(server, player, held != null ? held : new Held(Level.OVERWORLD,
                    null, player.getYRot(), player.getXRot(), 0));
        }
    }

    private static void returnPlayer(MinecraftServer server, ServerPlayer player, Held held) {
        ServerLevel level = server.getLevel(held.dimension());
        // Falls back to the Overworld if the held world is not loaded.
        if (level == null) level = server.overworld();
        GravitiaSpaceBox box = GravitiaChunkShaper.boxOf(level);
        Vec3 respawn = Vec3.atBottomCenterOf(level.getRespawnData().pos());
        Vec3 spot;
        // No box: the old position, else the respawn point. Box but no position: the top nearest
        // the respawn point. Otherwise the top nearest the old position, or for a flying player
        // the midpoint worked out below.
        if (box == null) spot = held.position() != null ? held.position() : respawn;
        else if (held.position() == null) spot = GravitiaChunkShaper.nearestTop(level, respawn);
        else {
            int x = (int) Math.floor(held.position().x);
            int z = (int) Math.floor(held.position().z);
            // floorDiv keeps negative coordinates in the right cell. Example: ground at 64 and
            // cell top at 100 give a middle of 82.
            int middle = (box.groundY(x, z) + box.cellTop(Math.floorDiv(x, GravitiaSpaceBox.CELL),
                    Math.floorDiv(z, GravitiaSpaceBox.CELL))) / 2;
            // Halfway between the ground and the top of the cell.
            Vec3 elevated = new Vec3(held.position().x, middle, held.position().z);
            // Floating needs a game mode that is not a survival one and permission to fly.
            boolean floating = !player.gameMode.getGameModeForPlayer().isSurvival() && player.getAbilities().mayfly;
            // Flying players keep that height only when their body fits there.
            spot = floating && clearAt(box, player, elevated) ? elevated : GravitiaChunkShaper.nearestTop(level, held.position());
        }
        player.teleport(new TeleportTransition(level, spot, Vec3.ZERO, held.yaw(), held.pitch(),
                TeleportTransition.DO_NOTHING));
        // Only players frozen by hold get gravity and invulnerability back; invulnerability
        // returns to what it was before the hold.
        if (player.entityTags().contains(HELD)) {
            player.removeTag(HELD);
            player.setNoGravity(false);
            player.setPermanentlyInvulnerable(player.entityTags().contains(HELD_INVULNERABLE));
            player.removeTag(HELD_INVULNERABLE);
            player.resetFallDistance();
        }
        restoreFlight(player);
    }

    private static boolean clearAt(GravitiaSpaceBox box, ServerPlayer player, Vec3 spot) {
        // Moves the player's bounding box to the spot and checks every block cell it overlaps
        // against the box's own solid test, not the world's blocks.
        AABB body = player.getBoundingBox().move(spot.subtract(player.position()));
        for (int x = (int) Math.floor(body.minX); x <= (int) Math.floor(body.maxX); x++)
            for (int y = (int) Math.floor(body.minY); y <= (int) Math.floor(body.maxY); y++)
                for (int z = (int) Math.floor(body.minZ); z <= (int) Math.floor(body.maxZ); z++)
                    if (box.isSolid(x, y, z)) return false;
        return true;
    }

    private static void hold(ServerPlayer player) {
        // The earlier invulnerability is recorded only on the first hold; hold runs every tick,
        // and later calls would otherwise see the flag it set itself and keep it after release.
        if (!player.entityTags().contains(HELD)) {
            player.addTag(HELD);
            if (player.isPermanentlyInvulnerable()) player.addTag(HELD_INVULNERABLE);
        }
        player.setNoGravity(true);
        player.setPermanentlyInvulnerable(true);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
    }

    private static void restoreFlight(ServerPlayer player) {
        // Turns flight back on for players allowed to fly and pushes the abilities to the client.
        if (player.getAbilities().mayfly) player.getAbilities().flying = true;
        player.onUpdateAbilities();
    }

    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("selvitec", path);
    }

    record Epoch(int epoch, float aimX, float aimZ) {
    }

    static final class Ledger extends SavedData {
        final Map<String, Epoch> worlds;
        /**
         * Copies into a LinkedHashMap so record can put into it, since Map.of() cannot be changed.
         */
        Ledger() { this(Map.of()); }
        Ledger(Map<String, Epoch> worlds) { this.worlds = new LinkedHashMap<>(worlds); }
    }

    /**
     * delay is in server ticks and is added to the tick count to get the hold tick.
     */
    record Pending(GravitiaSpell spell, float aimX, float aimZ, int delay) {}
    record Settling(Pending pending, int since) {}
    /**
     * until is the last tick the player is kept; position is null for players sent to the
     * Overworld respawn point.
     */
    record Held(ResourceKey<Level> dimension, Vec3 position, float yaw, float pitch, int until) {}
}
