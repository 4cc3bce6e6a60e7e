/*
 * Carries an entity id, a copy id and an acting flag from server to client, where handle ignores
 * the context and passes the whole message to ClientPacketHandler.updateActing.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ActingPacket implements CustomPacketPayload {

    int entityids;
    int copy_id;
    boolean acting;

    /**
     * Wire order is entity id, flag, copy id, so 4 + 1 + 4 = 9 bytes; composite hands decoded
     * values to ActingPacket::new by position, so this order must match the constructor's
     * parameters.
     */
    public static final StreamCodec<ByteBuf, ActingPacket> STREAM_CODEC = StreamCodec.composite(
           ByteBufCodecs.INT,p->p.entityids,ByteBufCodecs.BOOL,p->p.acting,ByteBufCodecs.INT,p->p.copy_id,ActingPacket::new
    );

    public ActingPacket(int entityId, boolean acting,int copyId){
        entityids = entityId;
        this.acting = acting;
        copy_id = copyId;
    }

    public static void handle(ActingPacket message, IPayloadContext context) {
        ClientPacketHandler.updateActing(message);
    }

    @Override
    public Type<ActingPacket> type() {
        return ArcanaPackets.ACTING_TYPE;
    }
}
