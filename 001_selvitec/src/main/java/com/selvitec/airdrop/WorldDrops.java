package com.selvitec.airdrop;

import com.selvitec.SelvitecMaxMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/** World drops: when the clock reaches a drop level, an aircraft is sent near a random player who hasn't opted out. */
public final class WorldDrops {

    /**
     * Static: once a fault sets it, world drops stay off in every level until the process
     * restarts; nothing here clears it.
     */
    private static boolean disabledByFault;
    /**
     * Counts successful launches only, across all levels, and is not persisted.
     */
    private static int startedDrops;

    private WorldDrops() {
    }

    public static void setEnabled(ServerLevel level, boolean enabled) {
        DropSettingsData.of(level.getServer()).setWorldEnabled(worldKey(level), enabled);
    }

    public static boolean isEnabled(ServerLevel level) {
        return DropSettingsData.of(level.getServer()).isWorldEnabled(worldKey(level));
    }

    public static String worldKey(ServerLevel level) {
        return level.dimension().identifier().toString();
    }

    /** Per-world tick hook — only the overworld clock drives the drops. */
    public static void onWorldTick(ServerLevel level) {
        // Other dimensions return here, so world drops only ever target overworld players.
        if (level.dimension() != Level.OVERWORLD) return;
        tickAt(level, level.getOverworldClockTime());
    }

    /** One evaluation of the drop loop at a given clock reading. */
    public static void tickAt(ServerLevel level, long dayTime) {
        // The enabled flag is re-read from the saved settings on every tick.
        if (disabledByFault || !isEnabled(level)) return;
        try {
            // No drop level reached means no roll, no drop.
            int size = AirdropRules.worldDropLevel(dayTime, AirdropRules.WORLD_DROP_GAP_DAYS_DEFAULT, AirdropRules.MAX_LOOT_LEVEL);
            if (size <= 0) return;
            // The crate cap gates world drops too.
            if (!DropCaps.mayAddCrate(SupplyDropCommands.liveCrates(level))) return;
            RandomSource random = level.getRandom();
            ServerPlayer target = pickTarget(level, random);
            if (target == null) return;
            dropNear(level, target, random);
        } catch (RuntimeException fault) {
            // The drop layer must not crash the server tick.
            disabledByFault = true;
            // Only RuntimeException is caught; an Error still propagates into the tick.
            SelvitecMaxMod.LOGGER.error("SELVITEC-AIRDROP world drops disabled after a fault", fault);
        }
    }

    /** A random player in this level who hasn't opted out, or null if there is none. */
    static ServerPlayer pickTarget(ServerLevel level, RandomSource random) {
        List<ServerPlayer> candidates = new ArrayList<>();
        DropSettingsData settings = DropSettingsData.of(level.getServer());
        for (ServerPlayer player : level.players()) {
            if (!settings.isOptedOut(player.getUUID())) {
                candidates.add(player);
            }
        }
        if (candidates.isEmpty()) return null;
        // Uniform over the eligible players.
        return candidates.get(random.nextInt(candidates.size()));
    }

    public static int startedDrops() {
        return startedDrops;
    }

    /**
     * Picks a random angle and a radius from the default drift band and launches an aircraft at
     * that offset from the target; without a route, the radius steps in by 16 blocks, down to the
     * target itself.
     */
    static void dropNear(ServerLevel level, ServerPlayer target, RandomSource random) {
        double[] band = AirdropRules.parseDrift(AirdropRules.DRIFT_DEFAULT);
        // The radius is uniform between the band's two values, and the angle is uniform over a
        // full turn.
        double radius = band[0] + random.nextDouble() * (band[1] - band[0]);
        double angle = random.nextDouble() * Math.PI * 2.0;
        double dx = Math.cos(angle);
        double dz = Math.sin(angle);
        // Example: radius 73 tries offsets 73, 57, 41, 25, 9 and then 0 (clamped from -7), all
        // along the same bearing, then gives up.
        for (double side = radius; ; side -= 16.0) {
            double offset = Math.max(0.0, side);
            if (SupplyAircraft.launch(level,
                    target.getX() + dx * offset, target.getZ() + dz * offset) != null) {
                // Counted only when a launch succeeds.
                startedDrops++;
                return;
            }
            // The zero-offset try is the last; without this check the loop would never end.
            if (offset <= 0.0) return;
        }
    }
}
