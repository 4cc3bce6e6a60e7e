/*
 * Handles a client's request for one chunk's arcana data. The request carries two ints, chunk x
 * then chunk z, encoded in that order. handle defers the work through Utils.schedule on the
 * sender's level. When it runs, and only if replies are enabled in config and the chunk is loaded,
 * the server sends back up to two ChunkArcanaPacket replies: lake blocks with the default mode,
 * and fog projectors with mode 1.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.chunks.IChunkArcana;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkArcanaRequestPacket implements CustomPacketPayload {
    int x, z;
    public static final StreamCodec<ByteBuf,ChunkArcanaRequestPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT,
                    p-> p.x,
                    ByteBufCodecs.INT,
                    p-> p.z,
                    ChunkArcanaRequestPacket::new
            );
    public ChunkArcanaRequestPacket(int x, int z){
        this.x=x;
        this.z=z;
    }

    public static void handle(ChunkArcanaRequestPacket message, IPayloadContext context) {
        ServerPlayer sender = (ServerPlayer) context.player();
        // The hasChunk test means sendChunkArcanaPackets only calls getChunk for a chunk the
        // server already has loaded.
        Utils.schedule(sender.level(),()-> { if(MTConfig.CHUNK_PACKET_REPLIES_ENABLED && sender.level().hasChunk(message.x,message.z)) sendChunkArcanaPackets(sender,message.x,message.z); });
    }
    public static void sendChunkArcanaPackets(ServerPlayer sender, int x, int z){
        LevelChunk c = sender.level().getChunk(x,z);
        IChunkArcana chunkArcana = Utils.getChunkArcana(c);
        // A null or empty set sends nothing, so the client keeps whatever it last stored for that
        // chunk.
        if(chunkArcana.getLakeBlocks()!=null&& !chunkArcana.getLakeBlocks().isEmpty()) PacketHandler.sendTo(sender, new ChunkArcanaPacket(chunkArcana.getLakeBlocks(), x,z));

        if(chunkArcana.getFogProjectors()!=null&& !chunkArcana.getFogProjectors().isEmpty())PacketHandler.sendTo(sender, new ChunkArcanaPacket(chunkArcana.getFogProjectors(), x,z,1));
    }

    @Override
    public Type<ChunkArcanaRequestPacket> type() {
        return ArcanaPackets.CHUNK_ARCANA_REQUEST_TYPE;
    }
}
