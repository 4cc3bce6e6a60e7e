/*
 * Carries one entity id and a flag from the server to clients. The composite codec writes the id
 * as an int and then the flag as a boolean, and on arrival handle passes the whole message to
 * ClientPacketHandler.updateAuthority.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells the clients tracking an entity that it gained or lost Borrowed Authority. */
public class AuthorityPacket implements CustomPacketPayload {

    /**
     * A single entity id, written with the int codec.
     */
    int entityids;

    /**
     * True when the entity gained the effect, false when it lost it.
     */
    boolean authority;

    public AuthorityPacket(int entityids, boolean authority) {
        this.entityids = entityids;
        this.authority = authority;
    }

    /**
     * The order of codec pairs sets the wire order, and it must match the constructor's parameter
     * order, because the decoded values are passed to it in that order.
     */
    public static final StreamCodec<ByteBuf, AuthorityPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityids,
            ByteBufCodecs.BOOL,
            p -> p.authority,
            AuthorityPacket::new);

    public static void handle(final AuthorityPacket message, IPayloadContext context) {
        ClientPacketHandler.updateAuthority(message);
    }

    @Override
    public Type<AuthorityPacket> type() {
        return ArcanaPackets.AUTHORITY_TYPE;
    }
}
