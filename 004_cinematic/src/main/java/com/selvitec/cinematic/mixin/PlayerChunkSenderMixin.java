/*
 * Hooks the end of sendChunk so that, once a chunk has gone to a player, StationEvents.chunkSent
 * receives that connection's player, the level and the chunk.
 */
package com.selvitec.cinematic.mixin;

import com.selvitec.cinematic.station.StationEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Once a chunk reaches a player, so do the tables and furnaces in it. */
@Mixin(PlayerChunkSender.class)
abstract class PlayerChunkSenderMixin {
    /**
     * Injecting at TAIL queues the station data after the chunk packet, so the client already has
     * the chunk when that data arrives.
     */
    @Inject(method = "sendChunk", at = @At("TAIL"))
    private static void cinematic$chunkSent(ServerGamePacketListenerImpl connection, ServerLevel level, LevelChunk chunk,
                                            CallbackInfo ci) {
        StationEvents.chunkSent(connection.player, level, chunk);
    }
}
