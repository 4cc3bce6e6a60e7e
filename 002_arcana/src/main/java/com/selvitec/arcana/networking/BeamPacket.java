/*
 * Sends one entity id to a client, where handle hands it to ClientPacketHandler.beamHandler. The
 * codec writes the id as a single int.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells a client that a mystic staff beam started, so it plays the beam's hum. */
public class BeamPacket implements CustomPacketPayload {

    /**
     * Network id of the entity the beam belongs to, looked up on the client.
     */
    int entityId;

    public BeamPacket(int entityId) {
        this.entityId = entityId;
    }

    public static final StreamCodec<ByteBuf, BeamPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityId,
            BeamPacket::new);

    /**
     * All client-side work is in ClientPacketHandler.beamHandler.
     */
    public static void handle(final BeamPacket message, IPayloadContext context) {
        ClientPacketHandler.beamHandler(message);
    }

    @Override
    public Type<BeamPacket> type() {
        return ArcanaPackets.BEAM_TYPE;
    }
}
