/*
 * Carries one entity id and an invisible flag, and passes them to
 * ClientPacketHandler.updateInvisible on receipt.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class FogveilInvisiblePacket implements CustomPacketPayload {
    int entityids;
    boolean invisible;
    /**
     * The composite codec writes the id as a 4-byte int followed by a 1-byte boolean, and decodes
     * by passing both values to the two-argument constructor in that order.
     */
    public static final StreamCodec<ByteBuf, FogveilInvisiblePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityids,
            ByteBufCodecs.BOOL,
            p -> p.invisible,
            FogveilInvisiblePacket::new
    );

    public FogveilInvisiblePacket(int e, boolean b){
        entityids = e;
        invisible = b;
    }

    public static void handle(FogveilInvisiblePacket message, IPayloadContext context){
        ClientPacketHandler.updateInvisible(message);
    }

    @Override
    public Type<FogveilInvisiblePacket> type() {
        return ArcanaPackets.FOGVEIL_INVISIBLE_TYPE;
    }
}
