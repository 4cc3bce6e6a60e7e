package com.selvitec.cinematic.net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** Where a payload goes: to the server, to one player, or to everyone who can see a place. */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Client side only. */
    public static void sendToServer(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /** Every player that has the chunk loaded. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        for (ServerPlayer player : PlayerLookup.tracking(level, chunk)) ServerPlayNetworking.send(player, payload);
    }

    /** Every player that sees this player, and the player too. */
    public static void sendToPlayersTrackingEntityAndSelf(ServerPlayer player, CustomPacketPayload payload) {
        for (ServerPlayer watcher : PlayerLookup.tracking(player)) {
            if (watcher != player) ServerPlayNetworking.send(watcher, payload);
        }
        ServerPlayNetworking.send(player, payload);
    }
}
