/*
 * Static helpers that route custom payloads either from the client to the server or from the
 * server to chosen players. Client sends go through the Fabric client networking API. Server sends
 * go through the platform PacketDistributor: to one player, to players tracking an entity, or to
 * players tracking a block's chunk.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.PacketDistributor;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class PacketHandler {
    /**
     * With no active connection, such as outside a world, the message is dropped silently instead
     * of sent.
     */
    public static void sendToServer(CustomPacketPayload msg) {
        final Minecraft minecraft = Minecraft.getInstance();
        ClientPacketListener listener = minecraft.getConnection();
        if(listener != null){
            ClientPlayNetworking.send(msg);
        }
    }

    public static void sendTo(ServerPlayer player, CustomPacketPayload msg) {
        // Fake players have no real connection, so messages addressed to them are skipped.
        if(!(player instanceof FakePlayer)) {
            PacketDistributor.sendToPlayer(player, msg);
        }
    }

    public static void sendTracking(Entity e, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayersTrackingEntity(e, msg);
    }

    public static void sendTrackingBlock(BlockPos l, Level w, CustomPacketPayload msg) {
        // The level must be a ServerLevel for this cast. The message reaches players tracking the
        // chunk that contains the block, for example block (17, 64, -3) is in chunk (1, -1).
        PacketDistributor.sendToPlayersTrackingChunk((ServerLevel)w, ChunkPos.containing(l), msg);
    }

}
