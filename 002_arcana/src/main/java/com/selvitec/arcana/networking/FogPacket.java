/*
 * Carries an entity id and two doubles named range and space, and passes them to
 * ClientPacketHandler.fog on receipt.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class FogPacket implements CustomPacketPayload {
    public int eid = 0;
    public double range = 0;
    public double space = 0;
    /**
     * The composite codec writes the int and then the two doubles, 20 bytes in all, and decodes by
     * passing the three values to the constructor in that same order.
     */
    public static final StreamCodec<ByteBuf, FogPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.eid,
            ByteBufCodecs.DOUBLE,
            p -> p.range,
            ByteBufCodecs.DOUBLE,
            p -> p.space,
            FogPacket::new
    );
    public FogPacket(int eid, double range, double space){
        this.eid = eid;
        this.range = range;
        this.space = space;
    }

    public static void handle(FogPacket message, IPayloadContext context){
        ClientPacketHandler.fog(message);
    }

    @Override
    public Type<FogPacket> type() {
        return ArcanaPackets.FOG_TYPE;
    }
}
