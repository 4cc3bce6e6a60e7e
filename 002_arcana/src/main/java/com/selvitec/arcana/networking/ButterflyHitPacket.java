package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.potion.ForesightPotion;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A player under Foresight swung at the air; the server sends a butterfly to repeat the swing
 * later.
 */
public class ButterflyHitPacket implements CustomPacketPayload {

    public static final StreamCodec<ByteBuf, ButterflyHitPacket> STREAM_CODEC = StreamCodec.unit(new ButterflyHitPacket());

    public static void handle(ButterflyHitPacket message, IPayloadContext context) {
        ForesightPotion.butterflyHit(context.player());
    }

    /** Every hit packet is the same, as the unit codec needs to send a new one. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ButterflyHitPacket;
    }

    @Override
    public int hashCode() {
        return ButterflyHitPacket.class.hashCode();
    }

    @Override
    public Type<ButterflyHitPacket> type() {
        return ArcanaPackets.BUTTERFLY_HIT_TYPE;
    }
}
