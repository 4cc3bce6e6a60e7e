package com.selvitec.arcana.platform.network;

import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/**
 * Server-side distribution of payloads to particular players. Player resolution goes through
 * Fabric's {@code PlayerLookup}, and the send itself through {@code ServerPlayNetworking},
 * skipping players that cannot receive the payload type. {@link #sendToAllPlayers} is a no-op
 * while no server is running.
 */
public final class PacketDistributor {

    /**
     * Set and cleared only by the lifecycle listeners from install(); it is null before start and
     * after stop.
     */
    private static volatile MinecraftServer server;

    private PacketDistributor() {}

    static void install() {
        // Uses the same server instance that SERVER_STARTED passes in.
        ServerLifecycleEvents.SERVER_STARTED.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
    }

    /** Sends to a single player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... rest) {
        sendAll(List.of(player), payload, rest);
    }

    /** Sends to all players. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... rest) {
        // Reads the field once, so the null check and the lookup use the same server even if it
        // stops meanwhile.
        MinecraftServer current = server;
        if (current != null) {
            sendAll(PlayerLookup.all(current), payload, rest);
        }
    }

    /** Sends to all players in one dimension. */
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... rest) {
        sendAll(PlayerLookup.level(level), payload, rest);
    }

    /** Sends to all players tracking {@code entity}. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... rest) {
        // Each tracking player goes through sendToPlayer, giving the same per-player payload order
        // as sendAll.
        for (ServerPlayer player : PlayerLookup.tracking(entity)) {
            sendToPlayer(player, payload, rest);
        }
    }

    /** Sends to all players tracking the chunk at {@code pos}. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos pos, CustomPacketPayload payload, CustomPacketPayload... rest) {
        sendAll(PlayerLookup.tracking(level, pos), payload, rest);
    }

    /**
     * Each player receives payload first, then rest in array order. An empty player collection
     * sends nothing.
     */
    private static void sendAll(Collection<ServerPlayer> players, CustomPacketPayload payload, CustomPacketPayload[] rest) {
        for (ServerPlayer player : players) {
            send(player, payload);
            for (CustomPacketPayload extra : rest) {
                send(player, extra);
            }
        }
    }

    /**
     * The check is per payload type, so a player who cannot receive one type still gets the
     * others.
     */
    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
