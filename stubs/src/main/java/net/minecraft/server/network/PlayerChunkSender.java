// Stand-in for Minecraft's PlayerChunkSender: sends chunks to a player as they come into view.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public class PlayerChunkSender {
    /** The chunk's blocks reach the client; in one process the client already sees the level. */
    public static void sendChunk(ServerGamePacketListenerImpl connection, ServerLevel level, LevelChunk chunk) {
    }
}
