/*
 * An empty record sent from server to client as a bare signal; its codec carries no data, so the
 * payload's type alone is the message.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The server ended the player's station session; the client runs its outro. */
public record SessionClosePayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SessionClosePayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("session_close"));
    /**
     * unit writes no bytes and decodes to this one instance; the record has no fields, so every
     * instance is equal to it.
     */
    public static final StreamCodec<FriendlyByteBuf, SessionClosePayload> CODEC =
            StreamCodec.unit(new SessionClosePayload());

    @Override
    public Type<SessionClosePayload> type() {
        return TYPE;
    }
}
