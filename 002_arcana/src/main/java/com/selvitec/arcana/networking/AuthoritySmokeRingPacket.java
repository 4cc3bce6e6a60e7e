/*
 * Sent to clients as six doubles, a position and then a direction, 48 bytes in all. On arrival
 * handle passes the record to ClientPacketHandler.authoritySmokeRingHandler, which draws the ring.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A smoke ring where an entity flung by Borrowed Authority is, facing the way it flies. */
public record AuthoritySmokeRingPacket(double posX, double posY, double posZ, double directionX, double directionY,
        double directionZ) implements CustomPacketPayload {

    /**
     * Each accessor is paired with a double codec in component order. The decoded values go to the
     * record's canonical constructor in that same order, so reordering either the components or
     * these pairs swaps values on the other side.
     */
    public static final StreamCodec<ByteBuf, AuthoritySmokeRingPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, AuthoritySmokeRingPacket::posX,
            ByteBufCodecs.DOUBLE, AuthoritySmokeRingPacket::posY,
            ByteBufCodecs.DOUBLE, AuthoritySmokeRingPacket::posZ,
            ByteBufCodecs.DOUBLE, AuthoritySmokeRingPacket::directionX,
            ByteBufCodecs.DOUBLE, AuthoritySmokeRingPacket::directionY,
            ByteBufCodecs.DOUBLE, AuthoritySmokeRingPacket::directionZ,
            AuthoritySmokeRingPacket::new);

    /**
     * Only forwards the message; the particle work happens in ClientPacketHandler.
     */
    public static void handle(final AuthoritySmokeRingPacket message, IPayloadContext context) {
        ClientPacketHandler.authoritySmokeRingHandler(message);
    }

    @Override
    public Type<AuthoritySmokeRingPacket> type() {
        return ArcanaPackets.AUTHORITY_SMOKE_RING_TYPE;
    }
}
