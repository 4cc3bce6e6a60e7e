/*
 * Keeps chunks of the stage dimension loaded around each overworld player's chunk position by
 * holding one ticket per player in TRACKED. After init registers the handlers, every 20 server
 * ticks the tick handler refreshes tickets while the stage level exists and GravitiaChunkShaper
 * has a box for it. Every 200 ticks it also saves the stage chunks. refresh moves tickets that
 * have drifted or changed radius, and releases tickets of players who are gone. TRACKED is cleared
 * on server stop or by reset.
 */
package com.selvitec.star.gravitia;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class GravitiaStage {

	public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION,
			Identifier.fromNamespaceAndPath("selvitec", "gravitia_stage"));
	public static final TicketType TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE, "selvitec:gravitia_stage",
			new TicketType(0L, 2));
	private static final Map<UUID, Ticket> TRACKED = new HashMap<>();

	private GravitiaStage() {
	}

	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(GravitiaStage::tick);
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> TRACKED.clear());
	}

	public static void reset() {
		TRACKED.clear();
	}

	static void tick(MinecraftServer server) {
		int now = server.getTickCount();
		if (now % 20 != 0) {
			return;
		}
		ServerLevel stage = server.getLevel(KEY);
		if (stage == null || GravitiaChunkShaper.boxOf(stage) == null) {
			return;
		}
		// The radius is view distance plus one, clamped to 2..16: a view distance of 10 gives 11,
		// and 20 gives 16.
		refresh(stage, server.overworld().players(), Math.max(2, Math.min(16, server.getPlayerList().getViewDistance() + 1)));
		if (now % 200 == 0) {
			stage.getChunkSource().save(false);
		}
	}

	public static void refresh(ServerLevel stage, Collection<ServerPlayer> players, int radius) {
		Set<UUID> present = new HashSet<>();
		for (ServerPlayer player : players) {
			present.add(player.getUUID());
			ChunkPos chunk = player.chunkPosition();
			Ticket held = TRACKED.get(player.getUUID());
			// A ticket stays put while the player is within 2 chunks of its center (chessboard
			// distance) and the radius is unchanged, which avoids re-ticketing on small moves.
			if (held != null && held.radius() == radius && held.chunk().getChessboardDistance(chunk) < 3) {
				continue;
			}
			if (held != null) {
				// The old ticket is removed with the same chunk and radius it was added with.
				stage.getChunkSource().removeTicketWithRadius(TICKET, held.chunk(), held.radius());
			}
			stage.getChunkSource().addTicketWithRadius(TICKET, chunk, radius);
			TRACKED.put(player.getUUID(), new Ticket(chunk, radius));
		}
		// Players missing from this call's collection, such as those who left the overworld, have
		// their tickets released.
		Iterator<Map.Entry<UUID, Ticket>> iterator = TRACKED.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Ticket> entry = iterator.next();
			if (!present.contains(entry.getKey())) {
				stage.getChunkSource().removeTicketWithRadius(TICKET, entry.getValue().chunk(), entry.getValue().radius());
				iterator.remove();
			}
		}
	}

	public static int trackedCount() {
		return TRACKED.size();
	}

	record Ticket(ChunkPos chunk, int radius) {
	}
}
