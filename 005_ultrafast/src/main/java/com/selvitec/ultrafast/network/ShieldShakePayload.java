/*
 * Empty signal payload: it has no fields, so only its type id, built from "shield_shake", carries
 * meaning.
 */
package com.selvitec.ultrafast.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShieldShakePayload() implements CustomPacketPayload {

    public static final Type<ShieldShakePayload> TYPE = new Type<>(UltraFastPayloads.id("shield_shake"));

    /**
     * The unit codec writes no bytes, and decoding returns this shared instance for every message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldShakePayload> CODEC =
            StreamCodec.unit(new ShieldShakePayload());

    @Override
    public Type<ShieldShakePayload> type() {
        return TYPE;
    }
}
