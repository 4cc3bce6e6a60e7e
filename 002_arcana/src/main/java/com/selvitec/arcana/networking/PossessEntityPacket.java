/*
 * Tells a client to possess an entity, giving its network id and chunk coordinates. The
 * client-side handler does the work, and the packet only carries the three ints.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class PossessEntityPacket implements CustomPacketPayload {

    /**
     * Fields are declared in a different order than they are encoded; the codec order is the one
     * that matters.
     */
    int entityId=0;
    int chunkx = 0;
    int chunkz = 0;

    /**
     * Encodes chunkx, chunkz, then entityId. composite hands the decoded values to the constructor
     * in this order, which matches its (x, z, entity) parameters.
     */
    public static final StreamCodec<ByteBuf, PossessEntityPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            (PossessEntityPacket packet) -> packet.chunkx,
            ByteBufCodecs.INT,
            (PossessEntityPacket packet) -> packet.chunkz,
            ByteBufCodecs.INT,
            (PossessEntityPacket packet) -> packet.entityId,
            PossessEntityPacket::new
    );


    public PossessEntityPacket(int x, int z, int entity) {
        entityId = entity;
        chunkx = x;
        chunkz = z;
    }

    /**
     * All processing is left to ClientPacketHandler.possess.
     */
    public static void handle(PossessEntityPacket message, IPayloadContext context) {
        ClientPacketHandler.possess(message);
    }

    @Override
    public Type<PossessEntityPacket> type() {
        return ArcanaPackets.POSSESS_ENTITY_TYPE;
    }
}
