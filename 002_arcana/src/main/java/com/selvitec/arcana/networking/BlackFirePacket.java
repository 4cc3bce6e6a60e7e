/*
 * Sends an entity id and a burning flag from the server, written as an int and then a boolean.
 * handle passes the message to ClientPacketHandler.updateFire, which changes the client's view of
 * that entity.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells the clients tracking an entity that it started or stopped burning with black fire. */
public class BlackFirePacket implements CustomPacketPayload {

    /**
     * A single entity id, written with the int codec.
     */
    int entityids;

    /**
     * True when the entity starts burning, false when it stops.
     */
    boolean onFire;

    public BlackFirePacket(int entityids, boolean onFire) {
        this.entityids = entityids;
        this.onFire = onFire;
    }

    /**
     * Wire order is id then flag, matching the constructor's parameters.
     */
    public static final StreamCodec<ByteBuf, BlackFirePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityids,
            ByteBufCodecs.BOOL,
            p -> p.onFire,
            BlackFirePacket::new);

    public static void handle(final BlackFirePacket message, IPayloadContext context) {
        ClientPacketHandler.updateFire(message);
    }

    @Override
    public Type<BlackFirePacket> type() {
        return ArcanaPackets.BLACK_FIRE_TYPE;
    }
}
