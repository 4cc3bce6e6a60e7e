/*
 * Carries a position as three doubles and passes it to ClientPacketHandler.gardenHandler on
 * receipt.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class GardenPacket implements CustomPacketPayload {
    public double posX;
    public double posY;
    public double posZ;
    /**
     * The composite codec writes posX, posY and posZ as three 8-byte doubles, 24 bytes in all, and
     * decodes by passing them to the constructor in that same order.
     */
    public static final StreamCodec<ByteBuf, GardenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE,
            p -> p.posX,
            ByteBufCodecs.DOUBLE,
            p -> p.posY,
            ByteBufCodecs.DOUBLE,
            p -> p.posZ,
            GardenPacket::new
    );

    public GardenPacket(double x, double y, double z){
        posX = x;
        posY = y;
        posZ = z;
    }

    public static void handle(GardenPacket message, IPayloadContext context){
        ClientPacketHandler.gardenHandler(message);
    }

    @Override
    public CustomPacketPayload.Type<GardenPacket> type() {
        return ArcanaPackets.GARDEN_TYPE;
    }
}
