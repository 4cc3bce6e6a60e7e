/*
 * Sends one chunk's coordinates, a mode number and a set of block positions to a client. encode
 * writes x, z and mode as ints, then a count followed by that many packed positions. decode
 * rebuilds a fresh set from these, and handle passes the result to
 * ClientPacketHandler.chunkArcanaPacketHandler. STREAM_CODEC goes through an empty instance, as
 * the other hand-written packets do.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;
import io.netty.util.internal.ConcurrentSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * One chunk's set of positions for the client: its murky lake blocks (mode 0) or its fog
 * projectors (mode 1).
 */
public class ChunkArcanaPacket implements CustomPacketPayload {
    /**
     * Positions in the chunk. On the receiving side this is always a new set built by decode.
     */
    public ConcurrentSet<BlockPos> set;
    public int x;
    public int z;
    /**
     * 0 for lake blocks and 1 for fog projectors; the three-argument constructor defaults to 0.
     */
    public int mode;

    /**
     * For STREAM_CODEC only, where decode assigns every field, including a new set.
     */
    public ChunkArcanaPacket() {
    }

    /** The chunk's lake blocks. */
    public ChunkArcanaPacket(ConcurrentSet<BlockPos> set, int x, int z) {
        this(set, x, z, 0);
    }

    /**
     * Stores the given set itself, so later changes to it before encoding are what get sent.
     */
    public ChunkArcanaPacket(ConcurrentSet<BlockPos> set, int x, int z, int mode) {
        this.set = set;
        this.x = x;
        this.z = z;
        this.mode = mode;
    }

    /**
     * The layout is 12 bytes of header, a 4-byte count, then 8 bytes per position. A chunk with 3
     * positions takes 12 + 4 + 24 = 40 bytes.
     */
    public void decode(ByteBuf buf) {
        this.x = buf.readInt();
        this.z = buf.readInt();
        this.mode = buf.readInt();
        this.set = new ConcurrentSet<>();
        // A count of zero or less adds nothing and leaves an empty set. A repeated position is
        // kept only once.
        for (int i = buf.readInt(); i > 0; i--) {
            this.set.add(BlockPos.of(buf.readLong()));
        }
    }

    public void encode(ByteBuf buf) {
        buf.writeInt(this.x);
        buf.writeInt(this.z);
        buf.writeInt(this.mode);
        // A null set goes as an empty one, which clears the client's copy.
        buf.writeInt(this.set == null ? 0 : this.set.size());
        if (this.set != null) {
            for (BlockPos pos : this.set) {
                buf.writeLong(pos.asLong());
            }
        }
    }

    public static void handle(ChunkArcanaPacket message, IPayloadContext context) {
        ClientPacketHandler.chunkArcanaPacketHandler(message);
    }

    @Override
    public Type<ChunkArcanaPacket> type() {
        return ArcanaPackets.CHUNK_ARCANA_TYPE;
    }

    public static final StreamCodec<ByteBuf, ChunkArcanaPacket> STREAM_CODEC = new StreamCodec<ByteBuf, ChunkArcanaPacket>() {
        @Override
        public ChunkArcanaPacket decode(ByteBuf buf) {
            ChunkArcanaPacket packet = new ChunkArcanaPacket();
            packet.decode(buf);
            return packet;
        }

        @Override
        public void encode(ByteBuf buf, ChunkArcanaPacket packet) {
            packet.encode(buf);
        }
    };
}
